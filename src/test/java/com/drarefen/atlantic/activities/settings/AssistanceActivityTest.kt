/*
 * Runs the help screen against stub servers with the middleware flag on. Setup starts the servers
 * and sets "useMiddleWare" before each test, and teardown stops them and removes the key
 * afterwards. The test clicks the help button, then polls until a browser intent is recorded.
 */
package com.drarefen.atlantic.activities.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.stubs.servers.StubServers
import fr.drarefen.core.LocalDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Assistance: the online help button asks the middleware for the FAQ link and opens it in the browser. */
@RunWith(RobolectricTestRunner::class)
class AssistanceActivityTest {

    @get:Rule
    val activities = ClosesActivities()

    private lateinit var servers: StubServers

    @Before
    fun setUp() {
        // Each test gets its own stub servers, closed again in tearDown.
        servers = StubServers.start().pointAppHere()
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
    }

    @After
    fun tearDown() {
        servers.close()
        // The next test classes run with the middleware off.
        LocalDataManager.getInstance().removeKey("useMiddleWare")
    }

    @Test
    fun helpOnlineOpensTheFaqPageTheMiddlewareGives() {
        val activity = Robolectric.buildActivity(AssistanceActivity::class.java).setup().get()
        // Idling the main looper runs work posted during setup before the click.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.help_online_button).performClick()

        // The link arrives through a request that may finish later. The loop polls for up to 20 s,
        // idling the looper every 20 ms so callbacks posted back to it can run.
        val end = System.currentTimeMillis() + 20_000
        var opened: Intent? = null
        while (opened == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            opened = shadowOf(activity).nextStartedActivity
            Thread.sleep(20)
        }
        // If no intent came within the 20 s, opened!! throws and the test fails.
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // Only the end of the URL is checked, so the test does not depend on its host part.
        assertEquals(true, opened.dataString!!.endsWith("/faq/assistance"))
    }
}
