/*
 * Checks that EPExecutionState.fromString matches text whatever its case and that getValue gives
 * back the text of a state. It also checks that empty, null or unmatched text maps to UNKNOWN.
 */
package com.drarefen.epos.enums

import org.junit.Assert.assertEquals
import org.junit.Test

/** Execution states arrive as text in events and histories; listeners act on the parsed state. */
class EPExecutionStateTest {

    @Test
    fun fromStringMatchesWireTextIgnoringCase() {
        assertEquals(EPExecutionState.QUEUED_GATEWAY_SIDE, EPExecutionState.fromString("QUEUED_GATEWAY_SIDE"))
        assertEquals(EPExecutionState.COMPLETED, EPExecutionState.fromString("completed"))
        assertEquals("FAILED", EPExecutionState.fromString("FAILED").getValue())
    }

    @Test
    fun fromStringGivesUnknownForMissingOrOtherText() {
        assertEquals(EPExecutionState.UNKNOWN, EPExecutionState.fromString(""))
        assertEquals(EPExecutionState.UNKNOWN, EPExecutionState.fromString(null))
        // Text that names no state, such as "DONE", gives UNKNOWN instead of failing.
        assertEquals(EPExecutionState.UNKNOWN, EPExecutionState.fromString("DONE"))
    }
}
