package com.drarefen.atlantic.activities.migration

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.epos.manager.EPAccountManager
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import fr.drarefen.core.LocalDataManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Job 11: a cloud user the middleware doesn't know (fault 100 at login) migrates with the home's
 * location, then logs in to the home.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationJobTest {

    @get:Rule
    val activities = ClosesActivities()

    companion object {
        private lateinit var cloud: CloudServer
        private lateinit var servers: StubServers

        // Before the application starts: it reads the test server's address then.
        @BeforeClass
        @JvmStatic
        fun startServers() {
            cloud = CloudServer().start(0).pointAppHere()
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            servers.close()
            cloud.close()
        }
    }

    // The next test classes run with the middleware off.
    @After
    fun switchMiddlewareOff() {
        LocalDataManager.getInstance().removeKey("useMiddleWare")
    }

    /** Runs the main looper, while the network answers, until [activity] starts another; gives the intent it started. */
    private fun nextStarted(activity: Activity): Intent {
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return shadowOf(activity).nextStartedActivity
    }

    private fun login(): Intent {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(CloudServer.USER_ID)
        activity.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(CloudServer.PASSWORD)
        activity.findViewById<Button>(R.id.activity_login_connect_button).performClick()
        return nextStarted(activity)
    }

    @Test
    fun legacyAccountMigratesAndReachesTheHome() {
        LocalDataManager.getInstance().saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        LocalDataManager.getInstance().saveCrypte("isFirstLaunch", "false")
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")

        val toMigration = login()
        assertEquals(MigrationActivity::class.java.name, toMigration.component?.className)

        val migration = Robolectric.buildActivity(MigrationActivity::class.java, toMigration).setup().get()
        // The stand-in's address has a top-level domain longer than the screen takes: the user gives another.
        val email = "jo@home.fr"
        migration.findViewById<EditText>(R.id.migration_email_editText).setText(email)
        migration.findViewById<EditText>(R.id.migration_confirm_email_editText).setText(email)
        migration.findViewById<Button>(R.id.migration_validate_button).performClick()
        assertEquals(CreateAccountSuccessActivity::class.java.name, nextStarted(migration).component?.className)
        // The account carries the setup's location.
        assertEquals("75001", servers.middleware.store().getAccount(email).field("postalCode"))

        assertEquals(MainActivity::class.java.name, login().component?.className)
    }

    @Test
    fun migrationOpensBeforeTheAccountIsRead() {
        EPAccountManager.getInstance().endUser = null
        val migration = Robolectric.buildActivity(MigrationActivity::class.java).setup().get()
        assertEquals("", migration.findViewById<EditText>(R.id.migration_email_editText).text.toString())
    }
}
