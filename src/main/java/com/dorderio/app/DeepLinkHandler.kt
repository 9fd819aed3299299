package com.dorderio.app

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.retrieveCredentialsFrom
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.toast
import com.dorderio.core.util.urlPathOf
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * Utility object to handle deep link processing
 */
object DeepLinkHandler {
    /**
     * Process a deep link, determine the appropriate redirect path, and handle authentication/routing
     *
     * @param activity The activity that received the deep link
     * @param passedBaseUrl The deep link passed to the activity, if any; falls back to the intent data
     */
    fun handleDeepLink(
        activity: RedirectActivity, 
        passedBaseUrl: Uri?
    ) {
        // Check if we're dealing with a passed or intent deep link
        val intentDeepLink = activity.intent.data
        // A URI passed in takes precedence over the intent data. With neither, there is nothing to
        // route, so the error is reported and the activity closes.
        val deepLink = passedBaseUrl ?: intentDeepLink
            ?: run {
                ErrorReporter.reportError("No deep link passed during redirect ${activity.intent}")
                activity.finish()
                return
            }

        // The intent URI is logged too only when it differs from the passed one.
        val logData = "Deep link retrieved: $deepLink${
            if (passedBaseUrl != null && passedBaseUrl != intentDeepLink) " - intent data URI $intentDeepLink"
            else ""
        }"
        appendAndLog(logData)

        // The launching intent asks to start the session straight away
        if (passedBaseUrl == null && activity.intent.getBooleanExtra("argStartSession", false)) {
            // The session-start extra is only honoured for intent deep links, not for passed URIs.
            activity.redirectWithDefaults(deepLink)
            return
        }

        val uri = deepLink.toString()

        // A null result means credential retrieval has already finished or redirected the
        // activity. When signed out, the callback returns false if a company change is requested;
        // otherwise it redirects itself and returns true.
        val (userToken, userHash, domain) = activity.retrieveCredentialsFrom(deepLink, { activity.finish() }) { changeToCompany ->
            if (changeToCompany != null) {
                false
            } else {
                activity.redirectFromLambda(deepLink, uri, deepLink.scheme)
                true
            }
        } ?: return

        if (userToken == null || userHash == null) {
            // Upgrade links outside the business flow check sign-in status instead of going to
            // landing. The coroutine either redirects or finishes.
            if ((uri.contains("/pricing/?upgrade") ||
                        uri.contains("/${RedirectTarget.UPGRADE.urlPathOf}")) &&
                deepLink.getQueryParameter("flow") != "business"
            ) {
                activity.lifecycleScope.launch {
                    val isAutoSignedIn = Dorderio.configRepository.checkLoginStatus()

                    if (isAutoSignedIn)
                        activity.redirectFromLambda(deepLink, uri, deepLink.scheme)
                    else {
                        activity.showNetworkError()
                        activity.finish()
                    }
                }
                return
            }
            // Other links still continue to landing, even though the credentials are null.
            activity.toast(R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in)
        }

        // These flags reuse an existing LandingActivity instead of stacking a new copy.
        val landingIntent =
            activity.intentFor<LandingActivity>(
                "user_token" to userToken,
                "user_hash" to userHash,
                "argCompanyDomain" to domain
            ).setData(deepLink).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // Finishes only after the landing intent has been started.
        activity.launchActivity(landingIntent) {
            activity.finish()
        }
    }
}
