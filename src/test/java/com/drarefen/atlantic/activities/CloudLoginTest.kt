package com.drarefen.atlantic.activities

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.stubs.servers.cloud.CloudServer
import com.google.android.material.textfield.TextInputLayout
import fr.drarefen.core.LocalDataManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Login with id and password through the login screen, against the cloud API's stand-in on the `test` server. */
@RunWith(RobolectricTestRunner::class)
class CloudLoginTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var cloud: CloudServer

        // Before the application starts: it reads the test server's address then.
        @BeforeClass
        @JvmStatic
        fun startCloud() {
            cloud = CloudServer().start(0).pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopCloud() {
            cloud.close()
        }
    }

    @Before
    fun setUp() {
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        LocalDataManager.getInstance().saveCrypte("isFirstLaunch", "false")
    }

    private fun login(userId: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(userId)
        activity.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(password)
        activity.findViewById<Button>(R.id.activity_login_connect_button).performClick()
        return activity
    }

    /** Runs the main looper, while the network answers, until [done]. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun loginReachesTheHomeWithTheStandInsDevices() {
        val activity = login(CloudServer.USER_ID, CloudServer.PASSWORD)

        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(
            cloud.setup().deviceUrls().toSet(),
            DeviceManager.getInstance().allSetupDevices.map { it.deviceUrl }.toSet()
        )
    }

    @Test
    fun wrongPasswordShowsInvalidIdentifiers() {
        val activity = login(CloudServer.USER_ID, "not-" + CloudServer.PASSWORD)
        val passwordInput = activity.findViewById<TextInputLayout>(R.id.activity_login_input_layout_password)

        await { passwordInput.error != null }
        assertEquals(activity.getString(R.string.invalid_identifiers), passwordInput.error.toString())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.activity_login_connect_button).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
