package com.drarefen.atlantic.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.stubs.servers.StubServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start: the launcher screen passes its checks, shows its buttons, and demo mode opens the home. */
@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var servers: StubServers

        @BeforeClass
        @JvmStatic
        fun startServers() {
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
        }
    }

    /** Runs the main looper until [value] gives non-null. */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun startShowsTheButtonsAndDemoModeOpensTheHome() {
        val activity = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        val login = activity.findViewById<View>(R.id.activity_entry_login_button)
        await { if (login.visibility == View.VISIBLE) true else null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_entry_create_account_button).visibility)

        activity.findViewById<View>(R.id.activity_entry_demo_mode_button).performClick()
        val started: Intent = await { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, started.component?.className)
    }
}
