/*
 * Keeps the app's WebView cookies, deep-link sign-in handling and sign-out flow in step with the
 * current user, company and environment. getCookieDomains supplies the hosts that setCookies,
 * setEditorProjectCookies and updateEditorBaseUrlCookie write to, each through getCookieManager.
 * Incoming links pass through retrieveCredentialsFrom, which may switch environment, switch
 * company or start a sign-out before it returns a token, hash and company domain. logOut captures
 * the current credentials, clears cached user state in Dorderio.applicationScope on the main
 * dispatcher, and then uses retrieveCredentialsFrom on an optional redirect link to choose which
 * landing screen to start. Consent changes reconfigure push, crash reporting and analytics, and
 * withdrawing consent wipes all cookies.
 */
package com.dorderio.app.utilities

import com.dorderio.app.activity.main.LicensePaymentActivity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.SignIn
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.network.isRecoveringAccount
import com.dorderio.app.network.setRecoveringAccount
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.core.base.Config
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.getString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putString
import com.dorderio.core.base.udid
import com.dorderio.core.util.ProxyActivity
import com.dorderio.core.util.analyticsName
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.bottomNavigationActivity
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.clearCache
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.languageTag
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.logException
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.okButton
import com.dorderio.core.util.parseIntOrNull
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.start
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.takeIfNotEmpty
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toFlavorName
import com.dorderio.core.util.toProductName
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastMessage
import com.dorderio.core.util.withFlagMultiTask
import com.dorderio.core.util.withFlagNewTask
import com.dorderio.pdf.R
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.onesignal.OneSignal
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CancellationException


// The part of the flavor that follows the app ID
val APP_FLAVOR = if (isBackgroundRemover) FLAVOR else FLAVOR.substring(APP_ID.length).toFlavorName()

/**
 * The checks run in order, so a build that is a micro app gets "Dorderio" even if a later flag is
 * also true; only when no flag matches is the name derived from FLAVOR.
 */
val APP_PRODUCT = when {
    isMicroApp -> "Dorderio"
    isPdfEditor -> "PDF_Editor"
    isVideoEditor -> "Video_Editor"
    else -> FLAVOR.toProductName()
}

/**
 * valueOf throws IllegalArgumentException when the converted flavor names no MicroApp constant, so
 * any build whose flavor is not a micro app ends up with null here.
 */
val MICRO_APP: MicroApp? = try {
    MicroApp.valueOf(APP_FLAVOR.toEnumName())
} catch (e: IllegalArgumentException) {
    null
}

/**
 * Writes an empty editor_load_base_url_scripts value on every cookie domain. setCookies also
 * blanks this cookie, so calling this alone only resets that one entry.
 */
fun updateEditorBaseUrlCookie() {
    logDebug("Update editor js base url cookie: ")
    try {
        getCookieManager().let { manager ->
            getCookieDomains().forEach { domain ->
                manager.setCookie(domain, "editor_load_base_url_scripts=")
            }
        }
    } catch (e: Throwable) {
        // kotlinx CancellationException is a typealias of this java.util.concurrent class, so
        // coroutine cancellation is rethrown rather than logged and swallowed.
        if (e is CancellationException) throw e
        logException(6, e)
    }
}

/**
 * The list always holds at least one host. The placeholder in slot 0 is overwritten by the base
 * URL host, and company flow adds the company host and its "editor." subdomain, giving three
 * entries.
 */
fun getCookieDomains(): List<String> {
    val domains = mutableListOf("app.example")

    try {
        AppEnvironment.apply {
            // If baseUrl is malformed, the placeholder host stays and company hosts are skipped;
            // if only companyBaseUrl is malformed, the list keeps just the base host.
            domains[0] = URL(baseUrl).host

            if (isCompanyFlow) {
                val companyDomain = URL(companyBaseUrl).host
                domains += companyDomain
                domains += "editor.$companyDomain"
            }
        }

        logVerbose("Set cookies for environments: ${domains.joinToString()}")
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        // Only a malformed URL is tolerated here; any other failure escapes to the caller, which
        // for the cookie setters is their own catch block.
        if (e is MalformedURLException)
            logException(4, e)
        else throw e
    }

    return domains.toList() // Ensure no further changes
}

/**
 * Parses the WebView cookies stored for this URL into name/value pairs.
 */
fun String.getCookieMap(): Map<String, String> =
    CookieManager.getInstance().getCookie(this).let { cookieText ->
        if (cookieText.isNullOrEmpty())
            // A URL with no stored cookies yields an empty map instead of failing on a null
            // string.
            emptyMap()
        else {
            // Pieces without "=" are dropped. Names are trimmed but values are not, and for a
            // repeated name associate keeps the last value. For example "a=1; b=2" gives a→"1" and
            // b→"2".
            cookieText.split(";").filter { "=" in it }.associate {
                val itemParts = it.split("=")
                // Only the text between the first and second "=" is kept, so "k=x=y" maps k to
                // "x".
                itemParts.first().trim() to (itemParts.getOrNull(1) ?: "")
            }
        }
    }

/**
 * Each caller gets the shared CookieManager after a flush, with cookie acceptance switched on
 * before anything is written.
 */
fun getCookieManager(): CookieManager =
    CookieManager.getInstance().apply {
        flush()
        setAcceptCookie(true)
    }

/**
 * The callback runs at most once, on the first Firebase result or failure. It is skipped entirely
 * if the activity is destroyed before Firebase answers.
 */
fun <T : ComponentActivity> T.getDynamicLink(callback: T.(link: Uri?) -> Unit) {
    // An intent that asks to start a session and already carries data answers at once with null,
    // with no Firebase lookup.
    if (intent.getBooleanExtra("argStartSession", false) && intent.data != null)
        return callback(null)

    // Holding the activity in a nullable local lets both listeners and the lifecycle coroutine
    // clear it, so a second result or a result after destruction finds null and does nothing.
    var localThis: T? = this

    Firebase.dynamicLinks
        .getDynamicLink(intent)
        .addOnSuccessListener { localThis?.callback(it?.link); localThis = null }
        .addOnFailureListener { e -> logError(e); localThis?.callback(null); localThis = null }

    // Drop the reference with the activity so that a late result is ignored
    lifecycleScope.launch {
        try {
            // Suspends until lifecycleScope is cancelled when the activity is destroyed; the
            // finally block then runs.
            awaitCancellation()
        } finally {
            localThis = null
        }
    }
}

/**
 * Computed on every read, so it reflects the current udid and flavor. The flavour key is present
 * only when APP_FLAVOR is not empty.
 */
val signInBuilder: JSONObject
    get() = jsonObject()
        .put("platform", "android")
        .put("udid", udid)
        .put("app_name", APP_ID)
        .apply {
            if (APP_FLAVOR.isNotEmpty())
                put("flavour", APP_FLAVOR)
        }

/**
 * Sign out, optionally for an account recovery attempt
 */
fun Context.logOut(
    flow: LogOutFlow = LogOutFlow.LOGIN_FAILURE,
    fromDelete: Boolean = false,
    accessLostToCompany: Company? = null,
    redirectUri: Uri? = null,
    andDo: (() -> Unit)? = null
) {
    // Recovery skips all clearing below: it only marks recovery and opens LandingActivity in a new
    // task with the flow's ordinal.
    if (flow == LogOutFlow.RECOVER) {
        setRecoveringAccount(true)
        return startActivity(
            newIntentForClass<LandingActivity>("argLogOutFlow" to flow.ordinal).withFlagNewTask()
        )
    } else if (flow == LogOutFlow.LOGIN_FAILURE && isRecoveringAccount()) {
        // A login failure reported during account recovery is ignored, so recovery is not undone
        // by a failed sign-in.
        return
    }

    Dorderio.setLoggingOut(true)

    val activity = findActivity()
    // Token, hash and company domain are read before the coroutine clears Cache, so the redirect
    // step can still reuse the signed-out user's credentials.
    val currentToken = currentUserToken
    val currentHash = currentUserHash
    val currentDomain = activeCompanyOrDorderio.domain

    // The last_login_type is taken in priority order: a stored Google token wins over Facebook,
    // which wins over a stored password hash; with none of these it reports "none".
    Analytics.track(
        "Log out",
        mapOf(
            "flow" to flow.analyticsName,
            "last_login_type" to
            if (prefs().getString("userProfileKeyGoogleToken").isNotEmpty())
                "google"
            else if (prefs().getString("userProfileKeyFacebookToken").isNotEmpty())
                "facebook"
            else if (hashedPassword.isNotEmpty())
                "email"
            else
                "none"
        )
    )

    if (activity !is SignIn)
        // When there is no activity, the tracker is cleared with hash 0.
        Config.screenTracker?.clear(activity?.hashCode() ?: 0, applicationContext)

    Dorderio.applicationScope.launch(mainDispatcher) {
        // The short delay lets the caller's current main-thread work finish before user state is
        // torn down.
        delay(10)

        Cache.setCurrentUser(null)
        Cache.setCurrentCompany(null)
        Cache.clear()

        Session.pendingEvents = JSONArray()
        Session.pendingExtraEndpointAttributes.clear()
        Dorderio.setBadgeCount(0)
        Config.setUser(null)
        LicensePaymentActivity.shoppingCart.clear()

        // Only an explicit sign-out also ends the Google and Facebook sessions; other flows leave
        // them signed in.
        if (flow == LogOutFlow.ACTIVE) {
            GoogleAuthentication.signOut(this@logOut)
            logOutOfFacebook()
        }

        clearUserData(fromDelete, flow == LogOutFlow.LOGIN_FAILURE)

        // A login failure stops after clearing user data: consent, editor, session, services and
        // navigation are left untouched.
        if (flow == LogOutFlow.LOGIN_FAILURE) {
            return@launch
        }

        provideUserConsent(false)

        EditorWebViewer.setCurrentProject(null)
        EditorWebViewer.reset()

        resetSession(true)

        DownloadProjectService.setActive(false)

        if (EditorSaveService.isRunning())
            // EditorSaveService is sent a cancel request only when it reports that it is running.
            startServiceSafely(newIntentForClass<EditorSaveService>("CANCEL" to true).setData(null))

        NotificationService.cancelAll<DownloadProjectService>(this@logOut)
        NotificationService.cancelAll<PdfExportService>(this@logOut)

        // Converter and PDF-import notifications are cancelled only in builds that have those
        // features.
        if (hasConverter()) {
            NotificationService.cancelAll<PdfConvertService>(this@logOut)
            NotificationService.cancelAll<PdfMergeService>(this@logOut)
            NotificationService.cancelAll<ConvertToPdfService>(this@logOut)
        }

        if (hasPdfEditor())
            NotificationService.cancelAll<PdfImportService>(this@logOut)

        clearCache(true) {}

        applyUserPreferences(userPreferences)

        var removeBackStack = false

        // The back stack may be removed only when the activity is a SignIn screen and this app has
        // no task beyond the first one in appTasks.
        if (activity is SignIn) {
            // Tasks of this app other than the current one
            val foreignTask = withContext(ioDispatcher) {
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks.drop(1)
            }
            removeBackStack = foreignTask.isEmpty()
        }

        (activity as? SignIn)?.onLoggedOut(removeBackStack)

        var intentWithAutoSubmission: Intent? = null

        // retrieveCredentialsFrom returns null when the link is rejected, triggers its own
        // handling, or the user still counts as signed in; no redirect intent is built then.
        redirectUri?.let { redirectUri ->
            val (signInToken, signInHash, signInDomain) =
                retrieveCredentialsFrom(redirectUri) ?: return@let

            // For example, a link to company "acme" while the captured domain was "dorderio"
            // counts as a different company.
            val differentCompany = signInDomain != currentDomain

            // After sign out, run the initial sign in again but with a URL to the right page; for a different
            // company the original token and hash are used if the link did not embed a token and hash
            if (!differentCompany)
                toast(R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in)

            // When the link carries no token or hash, a different company falls back to the
            // captured credentials, or null if those were empty; the same company gets null and
            // the user signs in again.
            intentWithAutoSubmission = newIntentForClass<LandingActivity>(
                "user_token" to (signInToken ?: if (differentCompany) currentToken.takeIfNotEmpty() else null),
                "user_hash" to (signInHash ?: if (differentCompany) currentHash.takeIfNotEmpty() else null),
                "argCompanyDomain" to signInDomain
            ).setData(redirectUri).apply {
                // A different company opens as a new separate task; the same company reuses an
                // existing LandingActivity on top or brings it forward.
                if (differentCompany)
                    withFlagMultiTask().withFlagNewTask()
                else
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }

        // Without a redirect intent, the landing screen is started unless the activity is a SignIn
        // screen that keeps its back stack.
        if (intentWithAutoSubmission == null && (activity !is SignIn || removeBackStack)) {
            val intentToLandingScreen = newIntentForClass<LandingActivity>(
                "argLogOutFlow" to flow.ordinal,
                "argStartSession" to true,
                "argCompanyDomain" to accessLostToCompany?.primaryDomain
            ).withFlagNewTask()

            // A ProxyActivity's landing intent gets only the new-task flag; every other caller
            // also gets the multi-task flag.
            if (activity !is ProxyActivity)
                intentToLandingScreen.withFlagMultiTask()

            intentWithAutoSubmission = intentToLandingScreen
        }

        // andDo runs only when an intent is started; in the SignIn case with no intent it is never
        // called.
        intentWithAutoSubmission?.let { intent ->
            val toolbarActivity = bottomNavigationActivity()
            if (toolbarActivity != null)
                toolbarActivity.start(intent, andDo)
            else {
                startActivity(intent)
                andDo?.invoke()
            }
        }
    }
}

/**
 * Suspends on the background dispatcher until every step is done. Push consent and push are turned
 * on only for consent; the SDKs are configured, initialized and given the user ID either way; and
 * cookies are wiped only when consent is withdrawn.
 */
suspend fun provideUserConsent(context: Context, consent: Boolean, fromAppOnCreate: Boolean = false) {
    withContext(backgroundDispatcher) {
        if (consent) {
            OneSignal.provideUserConsent(true)
            OneSignal.disablePush(false)
        }

        configureSdk(consent)
        CrashReporter.initialize(context.applicationContext, fromAppOnCreate)
        Analytics.initialize(context.applicationContext)

        val userInfo = currentUserId
        CrashReporter.setUserId(userInfo)
        Analytics.setUserId(userInfo)

        if (!consent)
            clearAllCookies()
    }
}

/**
 * Runs the same steps as the suspend overload through Dorderio.launchAppTask with the application
 * context and returns that Job, so callers can wait for it or ignore it.
 */
fun Context.provideUserConsent(consent: Boolean, fromAppStart: Boolean = false): Job =
    with(applicationContext) {
        Dorderio.launchAppTask {
            if (consent) {
                OneSignal.provideUserConsent(true)
                OneSignal.disablePush(false)
            }

            configureSdk(consent)
            CrashReporter.initialize(this@with, fromAppStart)
            Analytics.initialize(this@with)

            val userInfo = currentUserId
            CrashReporter.setUserId(userInfo)
            Analytics.setUserId(userInfo)

            if (!consent)
                clearAllCookies()
        }
    }

/**
 * Returns the failure instead of throwing it, or null on success; cancellation is still rethrown.
 * Passing null as the callback means completion of the removal is not reported.
 */
fun clearAllCookies(): Throwable? {
    try {
        getCookieManager().apply {
            removeAllCookies(null)
        }
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        logException(6, t)
        return t
    }

    return null
}

/**
 * Returns token, hash and company domain only when no user is signed in after any environment
 * switch; every other path handles the link itself and returns null. Either token or hash in the
 * triple can be null when the link lacks it.
 */
fun Context.retrieveCredentialsFrom(
    deepLink: Uri,
    logOutOnUserOrEnvironmentOrDomainMismatchAndDo: (() -> Unit)? = null,
    onAlreadySignedIn: ((changeToCompany: Company?) -> Boolean)? = null
): Triple<String?, String?, String>? {
    val thisDomain = activeCompanyOrDorderio.domain
    val signInTokenAsRead = deepLink.getQueryParameter("user_token")
    val signInHashAsRead = deepLink.getQueryParameter("user_hash")

    val host = deepLink.host
    // A host with more than one dot yields its first label, so "acme.app.example" gives "acme".
    // Any other host falls back to the active domain for editor paths, else to "dorderio".
    val signInDomain = (if ((host?.count { it == '.' } ?: 0) > 1)
        host?.substringBefore('.', "")?.takeIfNotEmpty()
    else if (deepLink.path?.removePrefix("/")?.startsWith("editor/") == true)
        thisDomain
    else
        null) ?: "dorderio"

    // Company domains are accepted only by non-micro Dorderio builds.
    if (signInDomain != "dorderio" && (!isDorderio || isMicroApp)) {
        toast(R.string.could_not_load_url)
        if (this is ProxyActivity)
            findActivity()?.finish()
        return null
    }

    // Hosts without ".xyz" use the default environment; each supported suffix maps to its fixed
    // base URL; any other ".xyz" host is refused.
    val environmentUrl = when {
        host == null || ".xyz" !in host -> AppEnvironment.defaultUrl
        host.endsWith("build.xyz.example") -> "https://build.xyz.example/"
        host.endsWith("qa.xyz.example") -> "https://qa.xyz.example/"
        host.endsWith("make.xyz.example") -> "https://make.xyz.example/"
        else -> {
            toastMessage("Host $host not supported")
            if (this is ProxyActivity)
                findActivity()?.finish()
            return null
        }
    }

    // switchesEnvironment is true when the link's environment differs from the one in use. The
    // other case needs both a token and a hash in the link, a signed-in user, and a hash that
    // differs from the current user's.
    val switchesEnvironment = environmentUrl != AppEnvironment.baseUrl
    val differentUserWhoWillNotBeSwitched = !switchesEnvironment && signInTokenAsRead != null &&
            signInHashAsRead != null && isSignedIn && signInHashAsRead != currentUserHash

    if (switchesEnvironment || differentUserWhoWillNotBeSwitched) {
        // A signed-in user is never switched in place: the link is handed to a log-out redirect,
        // and only when a callback was given. Without a callback nothing happens and null is
        // returned.
        if (isSignedIn) {
            logOutOnUserOrEnvironmentOrDomainMismatchAndDo?.let {
                RedirectTarget.LOG_OUT.open(this, deepLink.toString(),
                    if (switchesEnvironment) environmentUrl else null, onDone = it)
            }

            return null
        } else {
            // When signed out, the override is stored and applied at once, and processing
            // continues with the new environment.
            prefs().putString("prefsKeyEnvironmentOverride", environmentUrl)
            applyEnvironment(true, environmentUrl)
        }
    }

    // The company branch applies only when a callback was given, a user is signed in, and the link
    // targets another domain.
    return if (onAlreadySignedIn != null && isSignedIn && thisDomain != signInDomain) {
        val company: Company? = if (signInDomain == "dorderio") {
            getDorderioCompany()
        } else {
            Cache.companies?.firstOrNull { it.domain == signInDomain }
        }

        if (company != null) {
            // The callback returns whether it handled the company change; false sends the link
            // through a log-out redirect.
            if (!onAlreadySignedIn(company)) {
                RedirectTarget.LOG_OUT.open(this, deepLink.toString(),
                    onDone = logOutOnUserOrEnvironmentOrDomainMismatchAndDo)
            }
        } else if (isDorderio && !isMicroApp) {
            switchToCompany(signInDomain) {
                if (this !is SignIn)
                    findActivity()?.finish()
            }
        } else {
            // Every path in this branch finishes a non-SignIn activity. A SignIn screen is
            // finished only after the user chooses to open the link elsewhere.
            var finishOnDismiss = this !is SignIn

            val dialog = createDialogWithResourceMessage(R.string.could_not_load_url, R.string.error) {
                // The open-elsewhere button is offered only below Android Q; newer versions get a
                // plain OK.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    positiveButton(R.string.open_elsewhere) {
                        finishOnDismiss = true
                        this@retrieveCredentialsFrom.startActivity(Intent(Intent.ACTION_VIEW, deepLink))
                    }
                    cancelButton {}
                } else
                    okButton {}
            }.showSafely()

            // If showSafely returns no dialog, nothing waits for a dismissal, so the finish
            // happens straight away.
            if (dialog != null)
                dialog.setOnDismissListener {
                    if (finishOnDismiss) findActivity()?.finish()
                }
            else if (finishOnDismiss)
                findActivity()?.finish()
        }

        null
    } else if (isSignedIn) {
        // A signed-in user on the same domain, or any signed-in user when no company callback
        // exists, gets null; the callback, if any, is told null.
        onAlreadySignedIn?.invoke(null)
        null
    } else
        Triple(signInTokenAsRead, signInHashAsRead, signInDomain)
}

/**
 * Writes the same session cookies to every cookie domain. Failures other than cancellation are
 * logged and swallowed, so a write that fails partway can leave a domain with only some cookies.
 */
fun setCookies() {
    logDebug("setCookies called")

    val flavor = APP_FLAVOR

    try {
        getCookieManager().run {
            // The enterprise flag is read once, before the loop, so every domain gets the same
            // client_type.
            val enterprise = getActiveCompany()?.enterprise == true

            getCookieDomains().forEach { domain ->
                setCookie(domain, "user_token=$currentUserToken")
                setCookie(domain, "user_hash=$currentUserHash")
                setCookie(domain, "app_name=$APP_ID")

                if (flavor.isNotEmpty())
                    setCookie(domain, "flavour=$flavor")

                // Background remover builds report a shifted major version
                setCookie(domain, "ver=${if (isBackgroundRemover)
                    "3.12.4".substringBefore('.').parseIntOrNull()?.let {
                        (it + if (it < 1) 3 else 2).toString() +
                                "3.12.4".replaceBefore('.', "")
                    } ?: "3.12.4"
                else
                    "3.12.4"}")

                setCookie(domain, "mobile=android")
                setCookie(domain, "locale=${locale.languageTag}")
                // Each call to setCookies also blanks the base-URL scripts cookie, as
                // updateEditorBaseUrlCookie does.
                setCookie(domain, "editor_load_base_url_scripts=")

                // client_type is empty for non-enterprise accounts and is set only in non-micro
                // Dorderio builds.
                if (isDorderio && !isMicroApp)
                    // An enterprise company sends "enterprise"; any other account sends an empty
                    // value.
                    setCookie(domain, "client_type=${if (enterprise) "enterprise" else ""}")
            }
        }
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        logException(6, t)
    }
}

/**
 * Sets the editor cookies for the current project.
 * @param projectId ID of the project to open in the editor or `null` to clear the editor cookies for
 * no project
 * @param page The one-based index of the current page
 */
fun setEditorProjectCookies(
    projectId: String? = null,
    project: Project? = null,
    page: Int = 1,
    previewUrl: String? = null,
    previewSize: Size? = null
) {
    // With a project ID, three editor cookies are written on every domain; with null, the same
    // three are blanked.
    logDebug("Set current editor project $projectId with cookie")

    try {
        getCookieManager().run {
            getCookieDomains().forEach { domain ->
                if (projectId != null) {
                    // The thumbnail comes first from the project's page at page - 1, using
                    // previewUrl if given, else the page's sized URL. For example page 1 reads
                    // index 0, while page 0 finds no page and falls through. Next comes
                    // previewSize in px, used only when previewUrl is non-null. Otherwise the
                    // value is empty.
                    val previewImageJson = "editor_load_thumbnail=${
                        project?.pages?.getOrNull(page - 1)?.let { previewPage ->
                            jsonObject().apply {
                                put("src", previewUrl ?: previewPage.getUrlForSize("/344/"))
                                put(
                                    "size", JSONObject()
                                        .put("width", previewPage.width)
                                        .put("height", previewPage.height)
                                        .put("unit", previewPage.unit)
                                )
                            }
                        } ?: previewSize?.takeIf { previewUrl != null }?.let { previewSize ->
                            jsonObject().apply {
                                put("src", previewUrl)
                                put(
                                    "size", JSONObject()
                                        .put("width", previewSize.width)
                                        .put("height", previewSize.height)
                                        .put("unit", "px")
                                )
                            }
                        } ?: ""
                    }"

                    // The view cookie repeats the one-based page number, so page 3 gives
                    // {"page":3}.
                    val viewJson = "editor_load_view=${jsonObject().put("page", page)}"
                    val projectJson = "editor_load=${JSONObject().put("design", projectId)}"

                    logVerbose(previewImageJson)
                    logVerbose(viewJson)
                    logVerbose(projectJson)

                    setCookie(domain, previewImageJson)
                    setCookie(domain, viewJson)
                    setCookie(domain, projectJson)
                } else {
                    // Blanking each editor cookie on every domain stops a later editor load from
                    // reopening the previous project.
                    setCookie(domain, "editor_load=")
                    setCookie(domain, "editor_load_view=")
                    setCookie(domain, "editor_load_thumbnail=")
                }
            }
        }
    } catch (t: Throwable) {
        // Failures other than cancellation are logged and swallowed, so the call never throws for
        // a bad cookie write.
        if (t is CancellationException) throw t
        logException(6, t)
    }
}
