package com.drarefen.epos.models

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Action groups edited by the program, absence and ventilation scenarios. */
class ActionGroupTest {

    @Test
    fun builderEditsACopyThatKeepsTheGroupOid() {
        val stored = ActionGroup(JSONObject("""{"oid":"ag-1","label":"Mode ECO","metadata":"place-1",
            "actions":[{"deviceURL":"io://1/1","commands":[]}]}"""))

        val edited = ActionGroup.Builder(stored).addAction(Action("io://1/2")).build()

        assertEquals("ag-1", edited.actionGroupOID)
        assertEquals(listOf("io://1/1", "io://1/2"), edited.actions.map { it.deviceUrl })
        assertEquals(listOf("io://1/1"), stored.actions.map { it.deviceUrl })
        // What is sent for the update reads back as the same group.
        val sent = ActionGroup(JSONObject(edited.toJSON()))
        assertEquals(listOf("ag-1", "Mode ECO", "place-1"), listOf(sent.actionGroupOID, sent.actionGroupName, sent.metadata))
        assertEquals(listOf("io://1/1", "io://1/2"), sent.actions.map { it.deviceUrl })
    }
}
