package com.drarefen.atlantic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see the README): does the host's part and no more. It starts the stand-ins of stubs/servers that
 * the app calls, lets Robolectric create the application from the manifest, launches the launcher activity and prints
 * the texts its screen shows. Not a test: surefire runs it only when asked by name (-Dtest=AppRunner).
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {

    companion object {
        /** Before the application starts: it reads the servers' addresses then. */
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start().pointAppHere().middleware.actOn(CloudServer().start(0).pointAppHere())
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        println("== ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
