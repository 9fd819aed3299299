package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.main.EditProfileActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.hashed
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** "Continue with email" on the landing screen: an unknown address signs up, a known one signs in. */
@RunWith(RobolectricTestRunner::class)
class EmailSignUpTest {
    @Before
    fun setUp() {
        startBackendStandIn()
        goOnline()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /** Types [email] on the landing screen, taps "Continue with email" and gives the screen it opens. */
    private fun continueWithEmail(email: String): Intent {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.emailInput.setText(email)
        landing.findViewById<View>(R.id.bLoginEmail).performClick()
        // Peeking leaves the intent queued, so nextStartedActivity can still take it after the
        // wait.
        waitFor { shadowOf(landing).peekNextStartedActivity() != null }
        return shadowOf(landing).nextStartedActivity
    }

    @Test
    fun anUnknownEmailSignsUpAndEntersTheApp() {
        val intent = continueWithEmail("nina@signup.example")
        assertEquals(RegisterActivity::class.java.name, intent.component?.className)
        // Built from the landing screen's intent, so the register screen receives the typed email.
        val register = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        assertEquals("nina@signup.example", register.etEmail.text.toString())
        register.etFirstName.setText("Nina")
        register.etPassword.setText("secret1")
        // Registration waits until both the language and country fields show text.
        awaitUi { register.rEtLanguage.text.isNotEmpty() && register.rEtCountry.text.isNotEmpty() }
        register.rCbTerms.isChecked = true
        register.rCbPrivacy.isChecked = true
        register.rBRegister.performClick()
        // The register screen finishing is the sign that sign-up is done; only then is the session
        // checked.
        waitFor { register.isFinishing }
        assertTrue(isSignedIn)
        // The profile the app shows is the one the stand-in keeps.
        val profile = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        // An enabled save button is taken as the sign that the profile has loaded.
        waitFor { profile.saveButton.isEnabled }
        assertEquals("Nina", profile.firstNameField.text.toString())
    }

    @Test
    fun aKnownEmailOpensTheSignInWithItAndAWrongPasswordIsMarked() {
        runBlocking {
            // Creates the account with the hashed password secret1, while the login below types
            // wrong1.
            Dorderio.repository.request("business/users", newJsonObject().put("email", "sam@signup.example").put("password", hashed("secret1")).toRequestBody())
        }
        val intent = continueWithEmail("sam@signup.example")
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertEquals("sam@signup.example", login.etEmail.text.toString())
        login.etPassword.setText("wrong1")
        login.loginButton.performClick()
        // Waits for an error on the password field, then checks that it is the incorrect-password
        // text.
        waitFor { login.etPassword.error != null }
        assertEquals(login.getString(R.string.incorrect_password), login.etPassword.error.toString())
        assertFalse(isSignedIn)
    }

    @Test
    fun aDeactivatedAccountIsReactivatedWhenItSignsIn() {
        // An account deactivated on the stand-in (its session from a sign-in over HTTP).
        val http = OkHttpClient()
        // Builds a POST with the same email and hashed password, used for both the sign-up path
        // and the login path.
        fun post(path: String) = Request.Builder().url(AppEnvironment.apiBaseUrl() + path)
            .post(newJsonObject().put("email", "dee@signup.example").put("password", hashed("secret1")).toRequestBody()).build()
        http.newCall(post("business/users")).execute().close()
        // The login reply holds the token inside credentials and user_hash at the top level; both
        // go into the Cookie of the DELETE below.
        val credentials = http.newCall(post("business/users/login")).execute().use { JSONObject(it.body!!.string()) }
        http.newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users/me").delete()
            .header("Cookie", "user_token=${credentials.getJSONObject("credentials").getString("token")}; user_hash=${credentials.getString("user_hash")}")
            .build()).execute().close()

        // The email arrives through the item extra instead of from the landing screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("item", "dee@signup.example")).setup().get()
        login.etPassword.setText("secret1")
        login.loginButton.performClick()
        // The sign-in asks whether to reactivate the account: Yes.
        val yes = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) }
        waitFor { yes()?.text == login.getString(R.string.yes) }
        yes()!!.performClick()
        waitFor { login.isFinishing }
        assertTrue(isSignedIn)
    }
}
