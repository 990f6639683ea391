/*
 * Checks the ByteArray.toEPError extension. A JSON error body fills errorCode from "errorCode" and
 * errorString from "error". A body that is not JSON yields the fallback passed in.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.models.EPError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An error answer of the cloud API becomes the EPError shown to the user. */
@RunWith(RobolectricTestRunner::class)
class EPErrorParsingTest {

    @Test
    fun errorBodyGivesCodeAndMessage() {
        val error = """{"errorCode":"AUTHENTICATION_ERROR","error":"Bad credentials"}""".toByteArray().toEPError()
        assertEquals("AUTHENTICATION_ERROR", error.errorCode)
        assertEquals("Bad credentials", error.errorString)
    }

    @Test
    fun bodyThatIsNotJsonGivesTheDefault() {
        val fallback = EPError("0", "fallback")
        assertEquals(fallback, "<html>502</html>".toByteArray().toEPError(fallback))
    }
}
