/*
 * Drives sign-up flows against BackendStandIn: email registration for a new address, for an
 * address already registered with a different password and with the same one. It also covers a new
 * Google account passed from LandingActivity to SocialRegisterActivity. setUp starts the backend
 * and goes online before each test, while tearDown clears the Google account setting and signs
 * out. Each flow waits for the screen's language and country, ticks both consent boxes and presses
 * register. It then checks isSignedIn and, where useful, the backend's direct login answer.
 */
package com.dorderio.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.Registration
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.hashed
import com.dorderio.pdf.R
import com.dorderio.stubs.GoogleSignInStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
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

/** Signing up (email, and a new Google account through the registration screen), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @Before
    fun setUp() {
        startBackendStandIn()
        // The device is online: its network reaches the internet.
        goOnline()
    }

    @After
    fun tearDown() {
        System.clearProperty(GoogleSignInStandIn.ACCOUNT_SETTING)
        signOutAndStopBackend()
    }

    /** Background work answers on the main thread: runs it until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // Up to 400 rounds of 25 ms, about ten seconds, idling the main looper before each check
        // so posted callbacks can run.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun signInStatus(email: String, password: String): Int {
        // Logs in directly over HTTP with the password hashed as in the sign-up requests, and
        // returns only the status code: the tests expect 200 for the right password and 401 for a
        // wrong one.
        val logIn = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users/login")
            .post(newJsonObject().put("email", email).put("password", hashed(password)).toRequestBody()).build()
        return OkHttpClient().newCall(logIn).execute().use { it.code }
    }

    /** Accepts the terms on the screen once its language and country are resolved, and registers. */
    private fun register(activity: Registration) {
        waitUntil { activity.rEtLanguage.text.toString() == "English" && activity.rEtCountry.text.isNotEmpty() }
        activity.rCbTerms.isChecked = true
        activity.rCbPrivacy.isChecked = true
        activity.rBRegister.performClick()
    }

    @Test
    fun anEmailSignUpCreatesTheAccountAndEntersTheApp() {
        // The email comes in through the item extra, so only the name and password are typed.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, Intent().putExtra("item", "rita@register.example")).setup().get()
        activity.etFirstName.setText("Rita")
        activity.etPassword.setText("secret1")
        register(activity)
        waitUntil { activity.isFinishing }
        assertTrue(isSignedIn)
        assertEquals(200, signInStatus("rita@register.example", "secret1"))
        val next = shadowOf(activity).nextStartedActivity.component?.className
        // Either the main screen or the upgrade screen may follow sign-up; the class name serves
        // as the failure message.
        assertTrue(next, next == MainActivity::class.java.name || next == UpgradeActivity::class.java.name)
    }

    @Test
    fun anAlreadyRegisteredEmailOffersTheSignIn() {
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", "ray@register.example").put("password", hashed("first")).toRequestBody()).build()
        // The account already exists with the password first, so the form's second does not match
        // it.
        OkHttpClient().newCall(signUp).execute().close()
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, Intent().putExtra("item", "ray@register.example")).setup().get()
        activity.etPassword.setText("second")
        register(activity)
        // Waits for a dialog that contains tvEmail, the one offering to sign in.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvEmail) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("ray@register.example", dialog.findViewById<TextView>(R.id.tvEmail).text.toString())
        assertFalse(isSignedIn)
        // The failed attempt left the account unchanged: it still refuses second.
        assertEquals(401, signInStatus("ray@register.example", "second"))
    }

    @Test
    fun anAlreadyRegisteredEmailWithItsPasswordSignsIn() {
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", "rose@register.example").put("password", hashed("first")).toRequestBody()).build()
        OkHttpClient().newCall(signUp).execute().close()
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, Intent().putExtra("item", "rose@register.example")).setup().get()
        activity.etPassword.setText("first")
        register(activity)
        waitUntil { isSignedIn }
        assertTrue(isSignedIn)
    }

    @Test
    fun aNewGoogleAccountSignsUpThroughTheRegistrationScreen() {
        // The account setting is cleared again in tearDown.
        System.setProperty(GoogleSignInStandIn.ACCOUNT_SETTING, "gus@register.example|g-42")
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.bLoginGoogle).performClick()
        // peekNextStartedActivity leaves the intent in the queue, so nextStartedActivity below
        // still returns it.
        waitUntil { shadowOf(landing).peekNextStartedActivity() != null }
        val intent = shadowOf(landing).nextStartedActivity
        assertEquals(SocialRegisterActivity::class.java.name, intent.component?.className)
        // A new Google account is not signed in until it completes registration.
        assertFalse(isSignedIn)

        val activity = Robolectric.buildActivity(SocialRegisterActivity::class.java, intent).setup().get()
        register(activity)
        waitUntil { activity.isFinishing }
        assertTrue(isSignedIn)
    }
}
