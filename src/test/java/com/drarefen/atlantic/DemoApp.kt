package com.drarefen.atlantic

import android.content.Intent
import android.os.Looper
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.MainActivity
import org.junit.Assert.assertEquals
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does for demo mode: the launcher's demo button, then the main screen it opens. */
object DemoApp {

    /** Runs the main looper, its clock moving on, until [value] gives non-null. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Presses the demo button of the launcher; gives the intent of the activity it opens. */
    fun login(): Intent {
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        entry.findViewById<android.view.View>(R.id.activity_entry_demo_mode_button).performClick()
        return await { shadowOf(entry).nextStartedActivity }
    }

    /** Presses the demo button of the launcher and starts the activity it opens. */
    fun start(): MainActivity {
        val started = login()
        assertEquals(MainActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }
}
