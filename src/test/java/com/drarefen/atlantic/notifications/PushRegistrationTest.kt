/*
 * Checks that a push token received before login reaches the middleware's notification
 * registration once a real login is done. The companion starts a cloud server and a middleware
 * server once for the class and closes them at the end; after the test, the middleware flag is
 * removed. The test stores the test server and middleware settings, creates the middleware
 * account, hands a token to the messaging service, logs in through LoginActivity, and then polls
 * NotificationSoapManager until its registration appears.
 */
package com.drarefen.atlantic.notifications

import android.widget.Button
import android.widget.EditText
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.ServerType
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.stubs.servers.StubServers
import com.drarefen.stubs.servers.cloud.CloudServer
import fr.drarefen.core.LocalDataManager
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Jobs 86, 91: the push token Firebase hands on is registered with the middleware after a real login. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {

    @get:Rule
    val activities = ClosesActivities()

    /**
     * Servers shared by the class, started before the application reads the server address.
     */
    companion object {
        private lateinit var cloud: CloudServer
        private lateinit var servers: StubServers

        // Before the application starts: it reads the test server's address then.
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // pointAppHere returns the server itself, so it is started, pointed to and assigned in
            // one expression.
            cloud = CloudServer().start(0).pointAppHere()
            servers = StubServers.start().pointAppHere()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            cloud.close()
            servers.close()
        }
    }

    // The next test classes run with the middleware off.
    @After
    fun switchMiddlewareOff() {
        // Removed rather than set to "false", as if the middleware had never been switched on.
        LocalDataManager.getInstance().removeKey("useMiddleWare")
    }

    @Test
    fun tokenIsRegisteredAfterLogin() {
        val store = LocalDataManager.getInstance()
        // Stored before the token and the login, so that both go to the test server through the
        // middleware.
        store.saveCrypte(LocalDataManager.KEY_SERVER, ServerType.test.toString())
        store.saveCrypte("isFirstLaunch", "false")
        store.saveCrypte("useMiddleWare", "true")
        // The middleware's account of the cloud user, on the cloud's gateway.
        ATAccountManager.cacheAccount = AtlanticAccount().apply {
            email = CloudServer.USER_ID
            password = "Secret123x"
            retypedPassword = "Secret123x"
            country = "FR"
            postalCode = "75001"
            city = "Paris"
            timeZone = "Europe/Paris"
            gpsCoordinate = GPSCoordinate(48.86, 2.33)
        }
        // Observed with an RxJava test observer; the await below stops on either completion or
        // error, and assertComplete then reports an error.
        val creation = ATAccountManager.createAccount("1234-5678-9012").test()
        DemoApp.await { if (creation.completions() + creation.errorCount() > 0) true else null }
        creation.assertComplete()

        // The service is only constructed, not created, and onNewToken is called on it directly;
        // the token is handed over before login, so the registration has to use it later.
        Robolectric.buildService(AFirebaseMessagingService::class.java).get().onNewToken("push-token-1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.activity_login_input_login_editText).setText(CloudServer.USER_ID)
        login.findViewById<EditText>(R.id.activity_login_input_password_editText).setText(CloudServer.PASSWORD)
        login.findViewById<Button>(R.id.activity_login_connect_button).performClick()

        // await returns the config as soon as it is non-null, that is, once the registration has
        // been done after the login.
        val registration = DemoApp.await { NotificationSoapManager.getInstance().notificationsConfig }
        // The registered device id must be the token handed over before login.
        assertEquals("push-token-1", registration.platformDeviceId)
        // The registration id a geofence crossing is reported with.
        assertNotNull(NotificationSoapManager.getInstance().guid)
    }
}
