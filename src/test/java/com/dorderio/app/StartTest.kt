/*
 * Exercises the ways into the app under Robolectric against a local backend. These are email,
 * Google and Facebook sign-in, guest entry, a kept session, deep links, a tapped notification,
 * push registration, an OAuth2 redirect and a workspace check. setUp registers one email account
 * with its password hashed as the sign-up sends it. tearDown clears the two social-login
 * properties, the session and the backend, so nothing carries into the next test. Most tests build
 * an activity, press a control, then poll with waitUntil until the activity finishes, a dialog
 * appears or a stored value changes, and only then assert.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.NotificationRedirectActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.getFirebaseToken
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.putBool
import com.dorderio.core.util.hashed
import com.dorderio.pdf.R
import com.dorderio.stubs.FacebookLoginStandIn
import com.dorderio.stubs.GoogleSignInStandIn
import com.dorderio.stubs.PushStandIn
import okhttp3.OkHttpClient
import okhttp3.Request
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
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

/** Getting in through the start screens (email, Google, Facebook, guest, a kept session), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        startBackendStandIn()
        // The account, as the sign-up sends it: the password hashed on the device.
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", "sam@start.example").put("password", hashed("secret")).toRequestBody()).build()
        OkHttpClient().newCall(signUp).execute().close()
    }

    @After
    fun tearDown() {
        System.clearProperty(GoogleSignInStandIn.ACCOUNT_SETTING)
        System.clearProperty(FacebookLoginStandIn.ACCOUNT_SETTING)
        signOutAndStopBackend()
    }

    private fun logIn(email: String, password: String): LoginActivity {
        // The email comes in through the "item" extra, so only the password is typed.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("item", email)).setup().get()
        activity.etPassword.setText(password)
        activity.loginButton.performClick()
        // Either outcome ends the wait: the activity finishing on success, or an error on one of
        // the two fields on failure.
        waitUntil { activity.isFinishing || activity.etEmail.error != null || activity.etPassword.error != null }
        return activity
    }

    /** Background work answers on the main thread: runs it until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // 400 rounds, each moving the looper clock 25 ms and sleeping 25 ms, give up after roughly
        // 10 s of wall time. No failure is raised here, so the test's assertions give the verdict.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun emailSignInSavesTheSessionAndOpensTheApp() {
        // Set before logIn. The guest and cold-start tests, which do not set it, expect
        // UpgradeActivity next instead of MainActivity.
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
        val activity = logIn("sam@start.example", "secret")
        assertTrue(isSignedIn)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun anUnknownEmailIsMarkedOnItsField() {
        // No account has this email, so the error lands on the email field and the button must be
        // usable again for another try.
        val activity = logIn("nobody@start.example", "secret")
        assertFalse(isSignedIn)
        assertEquals(activity.getString(R.string.email_not_found), activity.etEmail.error?.toString())
        assertTrue(activity.loginButton.isEnabled)
    }

    @Test
    fun aGuestWhoAcceptsTheTermsEntersAsGuest() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.bContinueAsGuest).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        // Both boxes are checked before pressing the positive button; this is the state in which
        // the test expects guest entry to go on.
        consent.findViewById<CompoundButton>(R.id.cbTerms)!!.isChecked = true
        consent.findViewById<CompoundButton>(R.id.cbPrivacy)!!.isChecked = true
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The guest's entry fetches the app's config first (FetchConfigAndProceedBlock), then goes on.
        waitUntil { isGuestMode && shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /**
     * Registers an account bound to a provider id instead of a password, for the Google and
     * Facebook tests to sign in to.
     */
    private fun socialAccount(email: String, authType: String, authId: String) {
        val signUp = Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users")
            .post(newJsonObject().put("email", email).put("auth_type", authType).put("auth_id", authId).toRequestBody()).build()
        OkHttpClient().newCall(signUp).execute().close()
    }

    /**
     * Depth-first search for the first EditText under v, or null if there is none. The Facebook
     * email dialog's field is reached this way, without an id.
     */
    private fun firstEditText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstEditText(g.getChildAt(it)) } }

    @Test
    fun googleSignInOfAnExistingAccountOpensTheApp() {
        socialAccount("gina@start.example", "google", "g-17")
        // The setting is "email|id", matching what socialAccount registered just before.
        System.setProperty(GoogleSignInStandIn.ACCOUNT_SETTING, "gina@start.example|g-17")
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.bLoginGoogle).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(isSignedIn)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun facebookSignInWithoutAnEmailAsksForItAndOpensTheApp() {
        socialAccount("fay@start.example", "facebook", "fb-5")
        // Only the Facebook id is given, with no email, which is the case where the app asks for
        // the email in a dialog.
        System.setProperty(FacebookLoginStandIn.ACCOUNT_SETTING, "fb-5")
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.bLoginFacebook).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The typed email must be the one the "fb-5" account was registered with.
        firstEditText(ask.window!!.decorView)!!.setText("fay@start.example")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(isSignedIn)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aSignedInUserEntersFromTheLauncherWithTheColdStartUpsell() {
        // A locally saved session with no sign-in call; a single idle below is enough for the
        // landing activity to move on.
        saveUserSession(newJsonObject().put("id", 7).put("credentials", newJsonObject().put("token", "t").put("hash", "h")))
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, next.component?.className)
        // With the upgrade-screen preference unset, the kept session leads to UpgradeActivity with
        // the reason "Cold start".
        assertEquals("Cold start", next.getStringExtra("argReason"))
    }

    /**
     * The session is only saved locally (id 7, token "t", hash "h"). That is enough for screens
     * that only ask whether someone is signed in.
     */
    private fun signIn() = saveUserSession(newJsonObject().put("id", 7).put("credentials", newJsonObject().put("token", "t").put("hash", "h")))

    /**
     * Each link gets a fresh RedirectActivity, and one idle lets it handle the link before the
     * caller reads what it started.
     */
    private fun openLink(link: String): RedirectActivity =
        Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aLinkOfAnotherAccountLogsOutToSignInWithIt() {
        signIn()
        // The link names user 99 while the saved session is user 7; this mismatch is what brings
        // up the sign-in dialog.
        openLink("dorderio://app/settings?user_id=99")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // SignInDialogConfigurator: signed in, the button logs out first.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !isSignedIn }
        assertFalse(isSignedIn)
    }

    @Test
    fun aSettingsLinkOfTheAppOpensTheSettings() {
        signIn()
        val activity = openLink("dorderio://app/settings")
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUpgradeCampaignLinkOpensTheUpgradeOfferWithItsReason() {
        signIn()
        val next = shadowOf(openLink("https://app.example/upgrade?reason=spring_sale")).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, next.component?.className)
        assertEquals("Email campaign spring_sale", next.getStringExtra("argReason"))
    }

    @Test
    fun theSiteLinkSignedOutGoesToTheLandingScreen() {
        // No signIn here, so the link is handled as signed out.
        val next = shadowOf(openLink("https://app.example/settings")).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, next.component?.className)
        // DeepLinkHandler hands the link on, to be followed once signed in.
        assertEquals("https://app.example/settings", next.dataString)
    }

    @Test
    fun theLogOutTargetSignsOutAndLands() {
        signIn()
        // The log-out target's next screen is read from the application's shadow rather than an
        // activity's, because the RedirectActivity is not kept.
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        Robolectric.buildActivity(RedirectActivity::class.java, RedirectTarget.LOG_OUT.intent(app)).setup()
        var started: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertFalse(isSignedIn)
        assertEquals(LandingActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun afterSignInThePushCommandFetchesThePushTokenToRegisterIt() {
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
        logIn("sam@start.example", "secret")
        // Right after sign-in no push token is stored; one appears only once the register command
        // is posted.
        assertEquals(null, getFirebaseToken())
        Event("cmdRegisterPushSubscription").post()
        waitUntil { getFirebaseToken() != null }
        // The stored token must equal the result of PushStandIn's token task.
        assertEquals(PushStandIn.token.result, getFirebaseToken())
    }

    @Test
    fun aTappedNotificationOpensItsLinkThroughTheRedirect() {
        signIn()
        // The "gcm.n.link_android" entry carries the link that the notification activity passes on
        // as the redirect's data.
        val data = newJsonObject().put("go", "settings").put("gcm.n.link_android", "dorderio://app/settings")
        val activity = Robolectric.buildActivity(NotificationRedirectActivity::class.java,
            Intent().putExtra(NotificationRedirectActivity.DATA, data.toString())).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RedirectActivity::class.java.name, next.component?.className)
        assertEquals("dorderio://app/settings", next.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPinterestSignInRedirectHandsItsCodeToTheServerAndATamperedOneIsRefused() {
        // nanoTime makes the email unique, since the backend keeps its accounts across tests.
        val email = "pin${System.nanoTime()}@start.example"
        kotlinx.coroutines.runBlocking { signUpAndSignIn(email) }
        // Stores "s1" as the state the app expects back from the Pinterest redirect.
        com.dorderio.app.utilities.getUserPreferences().edit().putString("prefsKeyOAuth2State_pinterest", "s1").apply()
        val code = com.dorderio.backend.BackendStandIn.authorizePinterest(email)
        val received = ArrayList<String>()
        // Records every event command posted on the main thread. It is unregistered in finally, so
        // a failed assertion does not leave it on the shared bus.
        val subscriber = object { fun onEventMainThread(event: Event) { received += event.command } }
        de.greenrobot.event.EventBus.getDefault().register(subscriber)
        try {
            fun open(state: String) = Robolectric.buildActivity(OAuth2RedirectActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("pdk4711://oauth?code=$code&state=$state"))).setup().get()
            // OAuth2RedirectActivity: another state than the one sent is refused without a call.
            assertTrue(open("s2").isFinishing)
            open("s1")
            waitUntil { "cmdOAuth2Authorized" in received }
            assertTrue("cmdOAuth2Authorized" in received)
            // The code was traded for the account's token: a second hand-off of it is refused.
            val again = kotlinx.coroutines.runBlocking { Dorderio.repository.execute<org.json.JSONObject>("schedulepost/pinterest?code=$code&state=s1") }
            assertEquals(400, again.status)
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun signingInToAWorkspaceTheUserIsNotInStopsWithoutEntering() {
        val email = "ws${System.nanoTime()}@start.example"
        kotlinx.coroutines.runBlocking { signUpAndSignIn(email) }
        // Gives the active network the internet capability before the profile fetch runs.
        goOnline()
        // The upgrade flow keeps the screen up with the session kept.
        val activity = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("item", email).putExtra(SignIn.UPGRADE_FLOW, true)).setup().get()
        var done = false
        // done flips only after the fetch returns normally, so the wait covers the whole call.
        activity.lifecycleScope.launch { activity.fetchMemberProfileAndProceed(999_999L, null); done = true }
        waitUntil { done }
        // SignInFetchMemberProfileAndProceed: the workspace check answered 404, so no workspace is set and nothing opens.
        assertEquals(null, com.dorderio.app.utilities.activeCompanyId)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // Instead of moving on, the screen stays with a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
