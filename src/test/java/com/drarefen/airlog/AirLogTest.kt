/*
 * Starts AirLog in APP_KILL mode and checks the service intent it started. It then sets user and
 * reference, creates the service with that same intent and fires onTaskRemoved. Finally it reads
 * the one file written under filesDir/airlog.
 */
package com.drarefen.airlog

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drarefen.airlog.internal.AirLogAppKillService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The APP_KILL logger starts its service, and the upload made when the task goes holds the user and reference set meanwhile. */
@RunWith(RobolectricTestRunner::class)
class AirLogTest {

    @Test
    fun uploadOnTaskRemovalCarriesUserAndReference() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        startAirLog(app) {
            appToken = "app-token"
            // Replaces the log source with an echo, so the upload holds a known line that the last
            // assertion looks for.
            logcatCommand = "echo collected-line"
            uploadType = UploadType.APP_KILL
        }
        // Robolectric records startService calls, and this takes the first one recorded.
        val started = shadowOf(app).nextStartedService
        assertEquals(AirLogAppKillService::class.java.name, started.component?.className)

        AirLog.setUserName("user@example.org")
        AirLog.setReference("1234-5678-9012")

        // The captured intent is reused, so the service receives whatever extras startAirLog put
        // on it; startCommand uses flags 0 and start id 1.
        val service = Robolectric.buildService(AirLogAppKillService::class.java, started).create().startCommand(0, 1).get()
        service.onTaskRemoved(null)

        // single() fails unless exactly one file was written, so a second or missing upload breaks
        // the test here.
        val upload = File(app.filesDir, "airlog").listFiles()!!.single().readText()
        assertTrue(upload, upload.contains("user: user@example.org"))
        assertTrue(upload, upload.contains("reference: 1234-5678-9012"))
        assertTrue(upload, upload.contains("collected-line"))
    }
}
