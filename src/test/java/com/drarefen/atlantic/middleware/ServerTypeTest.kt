package com.drarefen.atlantic.middleware

import org.junit.Assert.assertEquals
import org.junit.Test

/** The stored server name picks the server the app talks to; null and unknown names fall back to production. */
class ServerTypeTest {

    @Test
    fun fromStringMatchesNamesIgnoringCaseAndFallsBackToProduction() {
        assertEquals(ServerType.std14, ServerType.fromString("STD14"))
        assertEquals(ServerType.ha110, ServerType.fromString("HA-111"))
        assertEquals(ServerType.ha110, ServerType.fromString(null))
    }

    @Test
    fun positionFollowsDeclarationOrder() {
        assertEquals(3, ServerType.getPosition("test"))
        assertEquals(0, ServerType.getPosition("unknown"))
        assertEquals(0, ServerType.getPosition(null))
    }
}
