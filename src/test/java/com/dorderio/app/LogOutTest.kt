package com.dorderio.app

import android.app.Activity
import android.os.Looper
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.saveUserSession
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.backend.BackendStandIn
import com.dorderio.pdf.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogOutTest {

    /** Runs the main looper until [done]; the log-out's work runs on the app's scope. */
    private fun waitFor(done: () -> Boolean) {
        // Both steps are needed: idleFor runs the main-thread work that is already posted, and the
        // sleep gives background work time to post more; after ten seconds the assertion stops the
        // loop.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun logOutClearsTheSessionAndOpensTheLandingScreen() {
        // A token of t and a hash of h is enough for isSignedIn to become true.
        saveUserSession(JSONObject().put("id", "42").put("credentials", JSONObject().put("token", "t").put("hash", "h")))
        assertTrue(isSignedIn)
        // A plain Activity is enough, since logOut is called on it as an extension.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        activity.logOut(LogOutFlow.ACTIVE)

        var started: android.content.Intent? = null
        // The landing screen is started on the application, so the application's shadow is polled;
        // also keeps the intent, because nextStartedActivity removes it from the queue.
        waitFor { shadowOf(activity.application).nextStartedActivity?.also { started = it } != null }
        assertEquals(LandingActivity::class.java.name, started!!.component?.className)
        // The flow travels as its ordinal in argLogOutFlow; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(LogOutFlow.ACTIVE.ordinal, started!!.getIntExtra("argLogOutFlow", -1))
        assertFalse(isSignedIn)
        assertEquals(null, currentUserToken)
    }

    @After
    fun stopBackend() = BackendStandIn.stop()

    @Test
    fun deletingTheAccountFromSettingsLogsOutAndRemovesIt() {
        startBackendStandIn()
        val http = OkHttpClient()
        // nanoTime makes the email unique per run, and the sign-up reply is saved directly as the
        // session.
        val user = http.newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users").post(
            JSONObject().put("email", "del${System.nanoTime()}@example.com").put("password", "secret")
                .toString().toRequestBody("application/json".toMediaType())
        ).build()).execute().use { JSONObject(it.body!!.string()) }
        saveUserSession(user)
        // Built from the saved session, so me() checks the account with plain OkHttp and not
        // through the app's client.
        val cookie = "user_token=${RequestSession.token()}; user_hash=$currentUserHash"
        fun me() = http.newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "business/users/me")
            .header("Cookie", cookie).build()).execute().use { it.code }
        // A 200 before deletion shows that the cookie is valid.
        assertEquals(200, me())

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The delete preference opens a confirmation dialog, and its positive button confirms the
        // deletion.
        activity.findPreference(R.string.key_delete_account)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        var started: android.content.Intent? = null
        waitFor { shadowOf(activity.application).nextStartedActivity?.also { started = it } != null }
        assertEquals(LandingActivity::class.java.name, started!!.component?.className)
        assertFalse(isSignedIn)
        // Any 4xx code afterwards counts as proof that the account was removed.
        assertTrue(me() in 400..499)
    }
}
