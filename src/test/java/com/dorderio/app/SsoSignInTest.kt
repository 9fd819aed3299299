/*
 * Drives SSO sign-in from the landing screen's dialog against a local backend. setUp creates an
 * account, or signs in to it if it already exists, and registers the company with domain "acme"
 * under that account's cookie. logInVia opens the landing activity, types a workspace into the
 * dialog and waits for its progress bar to hide. It returns both the activity and the dialog, so a
 * test can check whether the dialog closed and what was started. The success test then acts as the
 * browser: it posts the login form to the page the container was given and hands the resulting
 * redirect back to the SsoLogIn fragment.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.SsoLogIn
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.putBool
import com.dorderio.core.util.hashed
import com.dorderio.pdf.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** "Log in via SSO" on the landing screen, against the stand-in's SSO server for workspace "acme". */
@RunWith(RobolectricTestRunner::class)
class SsoSignInTest {
    /**
     * Redirects are not followed, so the login form's answer keeps its Location header; the
     * success test reads that header instead of loading the target.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()

    @Before
    fun setUp() {
        startBackendStandIn()
        // The stand-in keeps its accounts across tests: the account is made once, then signed in.
        fun account(path: String) = http.newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + path)
            .post(newJsonObject().put("email", "sue@sso.example").put("password", hashed("secret")).toRequestBody()).build())
            .execute().use { JSONObject(it.body!!.string()).optJSONObject("credentials") }
        // Sign-up is tried first. If it yields no credentials, because the account is left from an
        // earlier test, the login endpoint is called instead and must yield them, or the !!
        // throws.
        val user = account("business/users") ?: account("business/users/login")!!
        // The company is created under the account's token and hash, sent as cookies, which ties
        // domain "acme" to that user.
        http.newCall(Request.Builder().url(AppEnvironment.apiBaseUrl() + "brand/companies")
            .header("Cookie", "user_token=${user.getString("token")}; user_hash=${user.getString("hash")}")
            .post(newJsonObject().put("name", "Acme").put("domain", "acme").toRequestBody()).build()).execute().close()
        // This is set before any sign-in. The tests that expect MainActivity as the next screen
        // set it first; the cold-start test in StartTest, which leaves it unset, gets
        // UpgradeActivity instead.
        userPrefs.putBool("prefsKeySeenUpgradeScreen", true)
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    private fun logInVia(workspace: String): Pair<LandingActivity, AlertDialog> {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.bLoginSso).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etWorkspace)!!.setText(workspace)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The progress bar going GONE marks the workspace lookup as answered. waitFor fails with
        // "timed out" after 10 s.
        waitFor { dialog.findViewById<View>(R.id.pbSso)!!.visibility == View.GONE }
        return landing to dialog
    }

    @Test
    fun aWorkspacesSsoSignsTheUserIn() {
        // A full host name is typed while setUp registered only "acme", and this test expects the
        // lookup to succeed with it.
        val (landing, dialog) = logInVia("acme.app.example")
        assertFalse(dialog.isShowing)
        val opened = shadowOf(landing).nextStartedActivity
        val container = Robolectric.buildActivity(ContainerActivity::class.java, opened).setup().get()
        // The user signs in on the workspace's page in the web view; the page sends the browser back to the app.
        val page = opened.getBundleExtra("item")!!.getString("text")!!
        val form = FormBody.Builder().add("workspace", "acme").add("email", "sue@sso.example").add("password", "secret").build()
        // The POST answers with a redirect that this client does not follow; its Location is the
        // URL the browser would be sent back to the app with.
        val back = http.newCall(Request.Builder().url(page).post(form).build()).execute().use { it.header("Location")!! }
        // onPageRequested must return true for that URL, meaning the fragment takes it over. The
        // fragment then starts LandingActivity, which is rebuilt here from that intent.
        assertTrue(container.supportFragmentManager.fragments.filterIsInstance<SsoLogIn>().single().onPageRequested(Uri.parse(back)))
        val signIn = Robolectric.buildActivity(LandingActivity::class.java, shadowOf(container).nextStartedActivity).setup().get()
        // The rebuilt landing activity finishes only once sign-in has completed, so isSignedIn is
        // checked after this wait.
        waitFor { signIn.isFinishing }
        assertTrue(isSignedIn)
        assertEquals(MainActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component?.className)
    }

    @Test
    fun aWrongDomainKeepsTheDialogOpen() {
        // No company has the domain "nowhere", so the dialog must stay up and no screen may start.
        val (landing, dialog) = logInVia("nowhere")
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(landing).nextStartedActivity)
    }
}
