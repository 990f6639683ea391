/*
 * Runs middleware jobs through the app's own managers under Robolectric, with a fresh set of
 * servers for each test and the middleware flag on only while a test runs. Answers come back
 * through Volley on the main looper, so each check waits in await. await idles the looper and
 * sleeps until a value is non-null, or fails after 20 s. The tests cover account creation followed
 * by GetAccount, the create-account form's check of the repeated email, the profile editor's
 * fields, outdoor air quality, and remaining hot water.
 */
package com.drarefen.atlantic.middleware

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.createaccount.CreateAccountActivity
import com.drarefen.atlantic.activities.settings.profile.EditProfileActivity
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.QAEManager
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.manager.DHWSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.GPSCoordinate
import com.drarefen.atlantic.middleware.model.GetRemainingHotWater
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.enums.AccountState
import com.drarefen.atlantic.models.qae.QAEResult
import com.drarefen.stubs.servers.StubServers
import androidx.test.core.app.ApplicationProvider
import fr.drarefen.core.LocalDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Middleware jobs through the app's managers (Volley, its parsers), with the middleware switched
 * on and pointed at the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class MiddlewareJobsTest {

    @get:Rule
    val activities = ClosesActivities()

    private lateinit var servers: StubServers
    private val email = "jo@home.example"
    private val gateway = "1234-5678-9012"

    @Before
    fun setUp() {
        // Started again for every test, unlike the class-wide servers in CloudHomeJobsTest, so
        // each test begins with an empty store and outbox.
        servers = StubServers.start().pointAppHere()
        LocalDataManager.getInstance().saveCrypte("useMiddleWare", "true")
    }

    @After
    fun tearDown() {
        servers.close()
        // The next test classes run with the middleware off.
        LocalDataManager.getInstance().removeKey("useMiddleWare")
    }

    /** Runs the main looper, where Volley delivers, until value gives non-null. */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // idle() runs only the tasks already due and never advances the looper clock; the real
            // sleep lets Volley's network thread post its answer in the meantime.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer from the middleware")
    }

    private fun createAccount() {
        // Sets the account as the create-account form would stage it, before
        // ATAccountManager.createAccount sends it.
        ATAccountManager.cacheAccount = AtlanticAccount().apply {
            this.email = this@MiddlewareJobsTest.email
            password = "Secret123x"
            retypedPassword = "Secret123x"
            country = "FR"
            postalCode = "75001"
            city = "Paris"
            timeZone = "Europe/Paris"
            gpsCoordinate = GPSCoordinate(48.86, 2.33)
        }
        // test() subscribes an RxJava TestObserver that records completions and errors.
        val creation = ATAccountManager.createAccount(gateway).test()
        // Waits for either outcome, and assertComplete then fails with the recorded error if the
        // creation errored.
        await { if (creation.completions() + creation.errorCount() > 0) true else null }
        creation.assertComplete()
    }

    @Test
    fun accountCreatedThroughTheManagerIsFoundWithGetAccount() {
        createAccount()

        var found: AtlanticAccount? = null
        var failure: MiddlewareError? = null
        // One of the two callbacks fills found or failure. A null error still sets a failure, so
        // the wait ends either way.
        AccountSoapManager.getInstance().startGetAccount(email, gateway, object : SoapCallback<AtlanticAccount> {
            override fun onSuccess(response: AtlanticAccount?) {
                found = response
            }

            override fun onError(error: MiddlewareError?) {
                failure = error ?: MiddlewareError()
            }
        })
        // If failure is the value that arrived, found stays null and the !! on the next line fails
        // the test.
        await { found ?: failure }

        assertEquals(email, found!!.email)
        assertEquals("Paris", found!!.city)
        assertEquals(48.86, found!!.gpsCoordinate.latitude, 1e-9)
        // A new account waits for the link of its activation mail.
        assertEquals(AccountState.Created, found!!.state)
        // Exactly one mail must be in the outbox, and it must be addressed to the new account.
        assertEquals(email, servers.middleware.store().outbox.single().to())
        // A check of identity, not equality: the manager keeps the very object GetAccount
        // returned.
        assertTrue(ATAccountManager.account === found)
    }

    @Test
    fun createAccountScreenStopsWhileTheRepeatedEmailDiffers() {
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()
        // The emails differ while the passwords match and the terms box is ticked, so only the
        // email mismatch can stop validation.
        activity.findViewById<EditText>(R.id.activity_create_account_input_email).setText("jo@home.fr")
        activity.findViewById<EditText>(R.id.activity_create_account_input_repeat_email).setText("joe@home.fr")
        activity.findViewById<EditText>(R.id.activity_create_account_input_password).setText("Secret123x")
        activity.findViewById<EditText>(R.id.activity_create_account_input_repeat_password).setText("Secret123x")
        activity.findViewById<CheckBox>(R.id.terms_of_use_agreement_checkBox).isChecked = true
        val validate = activity.findViewById<Button>(R.id.activity_create_account_validate_button)

        validate.performClick()
        // Runs the work the click posted before the error text and the button's visibility are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val repeatEmail = activity.findViewById<TextInputLayout>(R.id.activity_create_account_input_layout_repeat_email)
        assertEquals(activity.getString(R.string.emails_dont_match), repeatEmail.error.toString())
        // No user id check started: the button is still there, no progress shown.
        assertEquals(View.VISIBLE, validate.visibility)
    }

    @Test
    fun editProfileScreenShowsTheAccountsRoomCount() {
        // The account is set directly on the manager, and no server call is made for it.
        ATAccountManager.setAtlanticAccount(AtlanticAccount().apply {
            email = this@MiddlewareJobsTest.email
            houseType = "House"
            surfaceArea = "90"
            numberOfRooms = 4
        })
        // As the profile's edit button opens it.
        val intent = Intent(ApplicationProvider.getApplicationContext(), EditProfileActivity::class.java).putExtra("editProfile", true)
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("90", activity.findViewById<EditText>(R.id.activity_create_account_input_surface).text.toString())
        // The integer numberOfRooms 4 must show as the text "4" in the home-size field.
        assertEquals("4", activity.findViewById<EditText>(R.id.activity_create_account_input_home_size).text.toString())
    }

    @Test
    fun outdoorAirQualityComesFromTheNearestStation() {
        // The station sits close to the account's coordinates but not exactly on them, and it is
        // the one whose result the test expects.
        servers.airQuality.setStation(48.8566, 2.3522, 30.0)
        ATAccountManager.setAtlanticAccount(AtlanticAccount().apply { gpsCoordinate = GPSCoordinate(48.86, 2.34) })
        // The manager is cleared before the request is started.
        QAEManager.getInstance().clear()

        var quality: QAEResult? = null
        QAEManager.getInstance().startGetCurrentQAE(object : QAEManager.QAEListener {
            override fun onQAESuccess(result: QAEResult) {
                quality = result
            }

            override fun onQAEError() {
                // The AssertionError is thrown on the main looper inside await's idle, so it fails
                // the test.
                throw AssertionError("air quality refused")
            }
        })

        assertEquals(40, await { quality }.airQuality)
    }

    @Test
    fun remainingHotWaterIsTheTankLevelTheWaterHeaterReported() {
        createAccount()
        val heater = "io://$gateway/2002#1"
        // Of the three numbers, 35 is the percentage the test expects back.
        servers.middleware.reportHotWater(heater, 200, 35, 2000)

        var remaining: GetRemainingHotWater? = null
        DHWSoapManager.getInstance().startGetRemainingHotWater(email, heater, object : SoapCallback<GetRemainingHotWater> {
            override fun onSuccess(response: GetRemainingHotWater?) {
                remaining = response
            }

            override fun onError(error: MiddlewareError?) {
                throw AssertionError("hot water refused: ${error?.gamFaultType}")
            }
        })

        assertEquals(35, await { remaining }.percentage)
        // The stored report must come back marked as reliable.
        assertTrue(remaining!!.isReliable)
    }
}
