/*
 * Handles an OAuth2 redirect URI delivered as this activity's intent data and takes one of three
 * paths in onCreate. If the state names another installed package signed with the same
 * certificate, the redirect is forwarded there. Otherwise an unsupported URI or a state that
 * differs from the app's expected state is logged, toasted and the activity finishes. A valid
 * redirect passes its query string to a server endpoint built from the app's path segment, and
 * success posts an Event carrying the app and the requester id kept in user preferences.
 */
package com.dorderio.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.appPackageName
import com.dorderio.core.base.getInt
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ActivityTrait
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.pathSegment
import com.dorderio.core.util.toast
import com.dorderio.core.util.withFlagNewTask
import com.dorderio.pdf.R
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class OAuth2RedirectActivity : ToolbarActivity(), ActivityTrait {
    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    /**
     * Only PINTEREST ever resolves below, so this yields "schedulepost/" followed by that app's
     * pathSegment.
     */
    val App.redirectEndpoint: String
        get() = "schedulepost/${this.pathSegment}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data

        // Without a URI there is nothing to authorize.
        if (data == null) {
            finish()
            return
        }

        val uriString = data.toString()
        // Cutting at '?' keeps the query, which carries the code and state, out of the log.
        ErrorReporter.log("Authorize: Redirect to ${uriString.substringBefore('?')}")
        // Any URI not starting with "pdk" leaves app null and lands in the error branch.
        val app = if (uriString.startsWith("pdk")) App.PINTEREST else null
        val state = data.getQueryParameter("state")
        val realState = app?.oAuth2State
        val requesterId = getUserPreferences().getInt("prefsKeyOAuth2Requester")
        // The text before the first colon of the state is treated as a package name, or the whole
        // state if it has no colon; e.g. "com.other:xyz" forwards to com.other only if it is not
        // this package and its signature matches.
        val otherAppPackage = state?.substringBefore(':')?.takeIf { it != appPackageName && isSignedLikeThisApp(it) }

        if (otherAppPackage != null) {
            ErrorReporter.log(
                "Authorize: User opened wrong app, redirecting ${uriString.substringBefore('?')} to $otherAppPackage"
            )
            // The state names another app's package signed with the same certificate, so the redirect is forwarded there
            val other = Intent(Intent.ACTION_VIEW, data).setPackage(otherAppPackage)
            startActivity(other.withFlagNewTask())
        } else if (app == null || state != realState) {
            ErrorReporter.logError(
                if (app == null)
                    "Authorize: Unsupported URI ${uriString.substringBefore('?')}"
                else
                    "Authorize: State token was tampered with ($state != $realState)"
            )
            toast("${resourceString(R.string.terrible_failure)}\n${resourceString(R.string.please_try_again_soon)}")
            finish()
        } else {
            val code = data.getQueryParameter("code")

            if (code != null) {
                ErrorReporter.log("Authorize: Authorization code received")
                showProgress(R.string.processing)
                // The activity finishes when the progress dialog is dismissed rather than directly
                // inside the callback.
                progressDialog?.setOnDismissListener { finish() }
                // replaceBefore('?', "") drops everything before '?' but keeps the '?' and the
                // query, so "pdk…?code=a&state=b" becomes "schedulepost/<segment>?code=a&state=b".
                FirestarterK<JSONObject>(
                    lifecycleScope,
                    "${app.redirectEndpoint}${uriString.replaceBefore('?', "")}",
                    ignore403 = true
                ) {
                    // The isRunning checks skip logging, the event and the error display once the
                    // activity is no longer running.
                    if (it.code == 200 && isRunning()) {
                        ErrorReporter.log("Authorize: Authorization code redirected to server")
                        Event("cmdOAuth2Authorized", param = app, data = requesterId).post(100L)
                    } else if (isRunning()) {
                        ErrorReporter.logError(
                            "Authorize: Unable to redirect authorization code to server, ${it.code}, ${it.result}"
                        )
                        showError()
                    }
                    hideProgress()
                }
            } else {
                // A redirect that passes the state check but has no code is treated as a refusal.
                ErrorReporter.log("Authorize: User declined authorization")
                finish()
            }
        }
    }

    /**
     * Any exception thrown by the check counts as no match, so nothing is forwarded.
     */
    private fun isSignedLikeThisApp(otherPackage: String): Boolean = try {
        packageManager.checkSignatures(packageName, otherPackage) == PackageManager.SIGNATURE_MATCH
    } catch (t: Throwable) {
        false
    }
}
