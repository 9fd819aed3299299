/*
 * Runs the sign-in screen for host activities that implement this interface: email, Google,
 * Facebook and a handed-over SSO session all end in a JSON request that FirestarterK posts to the
 * users or login endpoint, with the response handed to the matching handle…SignInResponse
 * function. onCreate must run first: it reads the flow flags from the intent, creates the Google
 * and Facebook clients only when social buttons exist, and may skip the screen at once for a
 * session that already exists. Each social path goes through handleGoogleAccount or
 * handleFacebookToken, which either opens SocialRegisterActivity or resolves the locale and calls
 * buildAuthRequest. buildAuthRequest waits for the push token before building the body. After
 * sign-in, fetchCompaniesAndProceed leads to enter, and openApp then chooses MainActivity,
 * UpgradeActivity or a redirect activity and finishes this one.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.markRecoveryComplete
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.canShowBusinessOnboarding
import com.dorderio.app.utilities.checkConnection
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.createCallbackManager
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.facebookLogIn
import com.dorderio.app.utilities.facebookLogOut
import com.dorderio.app.utilities.fullName
import com.dorderio.app.utilities.hasCompanies
import com.dorderio.app.utilities.isBusinessAccount
import com.dorderio.app.utilities.isBusinessTrial
import com.dorderio.app.utilities.isColdStart
import com.dorderio.app.utilities.getSignInBuilder
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isUpgradeRestricted
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.jsonBody
import com.dorderio.app.utilities.needsSocialRegistration
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.onFacebookActivityResult
import com.dorderio.app.utilities.onSessionStarted
import com.dorderio.app.utilities.oneSignalUserId
import com.dorderio.app.utilities.resolveLocale
import com.dorderio.app.utilities.runWhenReady
import com.dorderio.app.utilities.setPushToken
import com.dorderio.app.utilities.setTemp
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.app.utilities.switchEnvironment
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.test.signIn
import com.dorderio.app.utilities.unregisterCallbacks
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.PendingLaunch
import com.dorderio.core.base.appPrefs
import com.dorderio.core.base.color
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.getBool
import com.dorderio.core.base.getStr
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.postOnMainThread
import com.dorderio.core.base.putBool
import com.dorderio.core.base.putStr
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.string
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.SelectableLinkMovementMethod
import com.dorderio.core.util.alertDialog
import com.dorderio.core.util.capitalizeWords
import com.dorderio.core.util.clearTop
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.hasScheme
import com.dorderio.core.util.hashed
import com.dorderio.core.util.inflate
import com.dorderio.core.util.launchCatching
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.newTask
import com.dorderio.core.util.normalizedCountryCode
import com.dorderio.core.util.nullIfBlank
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.recordException
import com.dorderio.core.util.setStatus
import com.dorderio.core.util.showInputDialog
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toSpanned
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.dorderio.stubs.PushStandIn
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.onesignal.OneSignal
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * The implementer supplies hostActivity, the two button views and the mutable flags and clients.
 * Every function has a body here, so an implementer overrides only what it needs, such as the
 * empty hooks onCompanySelected, setForeignTask and setFocusable.
 */
interface SignIn {
    companion object {
        /**
         * Intent extra key. redirectToLogin, startRegisterActivity, the social registration
         * intents and the intent that openApp finally launches all pass it on.
         */
        const val REDIRECT_FROM_GUEST_MODE = "REDIRECT_FROM_GUEST_MODE"
        /**
         * Intent extra key read in onCreate. While the flag is true, alreadySignedIn is false, so
         * a signed-in user still sees this screen.
         */
        const val UPGRADE_FLOW = "UPGRADE_FLOW"
    }

    /**
     * Every function acts on this activity. Its progress indicator also serves as the busy state
     * that isIdle and shouldBlockBackPress read.
     */
    val hostActivity: ToolbarActivity

    /**
     * A null value means the layout has no social buttons, which switches off all Google and
     * Facebook setup.
     */
    val bLoginGoogle: View?

    val bLoginFacebook: TextView?

    /** True while the progress indicator is not showing. */
    val isIdle: Boolean
        get() = hostActivity.getProgressVisibility() != View.VISIBLE

    /**
     * Only the Google button is tested. onCreate assigns googleClient and fbCallbacks under this
     * condition, and every later use of them is guarded by it as well.
     */
    val hasSocialSignInButtons: Boolean
        get() = bLoginGoogle != null

    /**
     * Any of the three flow flags keeps the screen open. Otherwise a signed-in user or a guest
     * skips it. Example: a guest arriving with REDIRECT_FROM_GUEST_MODE gets false and sees the
     * screen.
     */
    val alreadySignedIn: Boolean
        get() = !recoveryFlow && !upgradeFlow && !redirectFromGuestMode && (isSignedIn || isGuestMode)

    /**
     * When this is true, onCreate calls enter(automatic = true) instead of showing the screen.
     */
    val autoEnter: Boolean
        get() = alreadySignedIn

    /**
     * Assigned only by onCreate, and only when hasSocialSignInButtons holds.
     */
    var googleClient: GoogleAuthentication

    /**
     * Created in onCreate and unregistered in onDestroy, both under the same guard.
     * onActivityResult hands it every result that Google does not claim.
     */
    var fbCallbacks: CallbackManager

    /**
     * When true, shouldBlockBackPress swallows back presses while the progress indicator is
     * visible.
     */
    var blockBackPressWhileProcessing: Boolean

    /**
     * Set in onCreate from the intent or the pending flag on Dorderio. Every follow-on screen
     * receives it, and in openApp it sends a user straight to MainActivity instead of the upgrade
     * screen.
     */
    var redirectFromGuestMode: Boolean

    /**
     * Set in onCreate in the same way as redirectFromGuestMode. Within this interface it is read
     * only by alreadySignedIn.
     */
    var upgradeFlow: Boolean

    /**
     * Not assigned by any code in this interface. When true, the email environment suffixes are
     * not parsed, checkLoginRecoverySameUser compares user hashes, and fetchCompaniesAndProceed
     * finishes with RESULT_OK instead of entering the app.
     */
    var recoveryFlow: Boolean

    /**
     * The Google token wins when both keys are stored. The result is null only when neither key
     * exists.
     */
    val socialSignInToken: String?
        get() = when {
            appPrefs().contains("userProfileKeyGoogleToken") -> appPrefs().getStr("userProfileKeyGoogleToken")
            appPrefs().contains("userProfileKeyFacebookToken") -> appPrefs().getStr("userProfileKeyFacebookToken")
            else -> null
        }

    /**
     * Both flags are read and the pending fallbacks are cleared before autoEnter is evaluated,
     * because alreadySignedIn depends on these flags.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        // The intent extra wins. The pending flags on Dorderio are only the fallback and are reset
        // right after reading, so they apply to a single sign-in screen.
        redirectFromGuestMode = hostActivity.intent.getBooleanExtra(
            REDIRECT_FROM_GUEST_MODE,
            Dorderio.pendingRedirectFromGuestMode
        )
        upgradeFlow = hostActivity.intent.getBooleanExtra(UPGRADE_FLOW, Dorderio.pendingUpgradeFlow)
        Dorderio.pendingRedirectFromGuestMode = false
        Dorderio.pendingUpgradeFlow = false
        // googleClient and fbCallbacks are created here, before onCreateView attaches the button
        // listeners that use them.
        if (hasSocialSignInButtons) {
            googleClient = GoogleAuthentication()
            fbCallbacks = createCallbackManager()
        }
        // An existing session (or guest mode) with no special flow enters the app directly, and
        // openApp then finishes this activity.
        if (autoEnter) {
            logDebug("Logged In")
            enter(automatic = true)
        } else {
            // A session handed over (an SSO sign-in's token and hash, or a link's) signs in with it.
            val token = hostActivity.intent.getStringExtra("user_token")
            val hash = hostActivity.intent.getStringExtra("user_hash")
            // Both extras must be present. With only one of them, nothing happens and the normal
            // screen is shown.
            if (token != null && hash != null)
                // The coroutine runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed. The flow name "sso" is the one checkLoginRecoverySameUser
                // uses to clear the SSO cookie.
                hostActivity.lifecycleScope.launch {
                    logInDirectly(hostActivity.intent.data, hostActivity.intent.getStringExtra("argCompanyDomain"), token, hash, "sso", false)
                }
        }
    }

    /**
     * Wires the social buttons and the legal disclaimer. Without social buttons, nothing here
     * runs.
     */
    fun onCreateView(savedInstanceState: Bundle?) {
        if (hasSocialSignInButtons) {
            bLoginGoogle?.setOnClickListener {
                // setTemp and the analytics event run on every tap, including taps that the idle
                // check below then ignores.
                hostActivity.setTemp(true)
                Analytics.track("Sign in with Google")
                // While the progress indicator is visible, a second tap starts no second sign-in.
                if (isIdle)
                    runWhenReady(hostActivity) {
                        googleClient.signIn(hostActivity)
                    }
            }
            bLoginFacebook?.setOnClickListener {
                hostActivity.setTemp(true)
                Analytics.track("Sign in with FB")
                if (isIdle)
                    runWhenReady(hostActivity) {
                        facebookAuthenticate()
                    }
            }
            (hostActivity.findViewById<View>(R.id.tvDisclaimer) as? TextView)?.let { tv ->
                tv.text = formattedString(
                    R.string.by_continuing_you_agree_to_the_s1_terms_of_service_and_s2_privacy_policy,
                    Constants.termsUrl,
                    Constants.privacyUrl
                ).toSpanned()
                // Applies SelectableLinkMovementMethod, with WebContainerActivity as its type
                // argument, to the terms and privacy links in the formatted text.
                SelectableLinkMovementMethod.apply<WebContainerActivity>(hostActivity, tv)
            }
        }
    }

    /** After a log-out started from this screen: with [removeBackStack] the app's screens close. */
    fun onLoggedOut(removeBackStack: Boolean) {
        // Without removeBackStack the screen stays open.
        if (removeBackStack)
            hostActivity.finishAffinity()
    }

    /**
     * Uses the same guard as onCreate, so only the callbacks created there are unregistered.
     */
    fun onDestroy() {
        if (hasSocialSignInButtons)
            unregisterCallbacks(fbCallbacks)
    }

    /**
     * Google handles the result first. A null account sends the same result on to Facebook, so
     * Facebook sees every result Google does not claim, whatever its request code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // setFocusable is empty here and does something only if the implementer overrides it.
        setFocusable(true)
        if (hasSocialSignInButtons) {
            val account = googleClient.handleSignInResult(hostActivity, requestCode, resultCode, data)
            if (account != null) {
                // Without an ID the request would have no auth_id, so the attempt is recorded, the
                // progress indicator is hidden and the user is asked to retry.
                if (account.id != null) {
                    signInWith(account)
                } else {
                    recordException(Exception("Google user ID missing"))
                    hostActivity.setProgressVisibility(View.GONE)
                    toast(
                        hostActivity,
                        string(R.string.terrible_failure) + "\n" + string(R.string.please_try_again_soon)
                    )
                }
            } else {
                onFacebookActivityResult(fbCallbacks, requestCode, resultCode, data)
            }
        }
    }

    /**
     * Reacts to bus events by command string. Any other command is ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdCloseSignInActivities" -> hostActivity.finish()
            "cmdContinueWithEmail" -> {
                // When this screen has no email field, it finishes instead of focusing one.
                val etEmail = hostActivity.findViewById<View>(R.id.etEmail) as? EditText
                if (etEmail != null)
                    // The focus request is posted with a 100L delay through runDelayed rather than
                    // made at once.
                    runDelayed(100L) { etEmail.requestFocus() }
                else
                    hostActivity.finish()
            }
            "cmdResetPassword" -> if (hostActivity.isForeground) redirectToLogin("", true)
        }
    }

    /** `true` if the back press should be ignored because processing is still running. */
    fun shouldBlockBackPress(): Boolean {
        // With fragments on the back stack, false is returned and the progress indicator is left
        // alone, so the back press pops the fragment. Otherwise the press is blocked only while
        // processing, and an allowed press also hides the indicator.
        var block = false
        if (hostActivity.supportFragmentManager.backStackEntryCount <= 0) {
            if (blockBackPressWhileProcessing && !isIdle)
                block = true
            else
                hostActivity.setProgressVisibility(View.GONE)
        }
        return block
    }

    /**
     * Sign-in with email address.
     * A suffix like `@env@name`, `@dev`, `@qa`, `@qc`, `@build`, `@stage` or `@live` switches the server environment.
     * @param onInvalidEmail Email is empty or invalid. If this is not handled, [onWrongCredentials] is used instead.
     */
    fun signInWith(
        emailWithSuffix: String,
        password: String?,
        firstName: String? = null,
        autoFillPassword: String? = null,
        onInvalidEmail: ((String) -> Unit)? = null,
        onUserDoesNotExist: (String) -> Unit,
        onWrongCredentials: (String) -> Unit
    ) {
        // Consent is given on every email attempt, before any validation.
        OneSignal.provideUserConsent(true)
        Analytics.track("Sign in with Email")
        hostActivity.hideKeyboard()
        // A recognised suffix is removed from the email and turned into an environment URL. In the
        // recovery flow the text stays as typed.
        var email = emailWithSuffix
        var environmentUrl: String? = null
        if (!recoveryFlow) {
            if (email.contains("@env@")) {
                var url = email.substringAfter("@env@")
                email = email.substringBefore("@env@")
                // The ".example" check runs only when "-stage" is already present, because the
                // first branch appends both.
                if (!url.contains("-stage"))
                    url += "-stage.example"
                else if (!url.contains(".example"))
                    url += ".example"
                if (!url.endsWith('/'))
                    url += '/'
                if (!hasScheme(url))
                    url = "http://" + url
                environmentUrl = url
            } else if (email.endsWith("@dev")) {
                email = email.removeSuffix("@dev")
                environmentUrl = "https://dev.example/"
            } else if (email.endsWith("@qa")) {
                email = email.removeSuffix("@qa")
                environmentUrl = "https://qa.example/"
            } else if (email.endsWith("@qc")) {
                email = email.removeSuffix("@qc")
                environmentUrl = "https://qc.example/"
            } else if (email.endsWith("@build") || email.endsWith("@stage")) {
                email = email.removeSuffix("@build").removeSuffix("@stage")
                environmentUrl = "https://build.example/"
            } else if (!AppEnvironment.isProduction && email.endsWith("@live")) {
                email = email.removeSuffix("@live")
                environmentUrl = "https://live.example/"
            }
        }
        // The override is stored, the environment switched and the cache cleared before the config
        // fetch, so that fetch and the login both go to the chosen server.
        if (environmentUrl != null) {
            appPrefs().putStr("prefsKeyEnvironmentOverride", environmentUrl)
            switchEnvironment(hostActivity, true, environmentUrl)
            Cache.clear()
        }
        // The callback receives the raw input, suffix included. Without onInvalidEmail,
        // onWrongCredentials is called instead.
        if (email.isNotEmpty() && isValidEmail(email)) {
            // This proceed block replaces the default, which would enter the app, so a valid
            // config leads to the login request instead.
            fetchConfigAndProceed(email = email, onInvalidEmail = onInvalidEmail) {
                hostActivity.setProgressVisibility(View.VISIBLE)
                // An autofill value is sent exactly as given. Otherwise the typed password is
                // hashed, and a null password stays null.
                buildAuthRequest(
                    firstName = firstName,
                    email = email,
                    password = password,
                    hashedPassword = autoFillPassword ?: password?.let { hashed(it) } ?: password
                ) { postParams ->
                    signInWith(
                        postParams, email, password, firstName, false,
                        onInvalidEmail, onUserDoesNotExist, onWrongCredentials
                    )
                }
            }
        } else {
            (onInvalidEmail ?: onWrongCredentials)(emailWithSuffix)
        }
    }

    /**
     * Email first: signs in with [email] alone (or the [autoFillPassword]); an address with no account goes to
     * [nonExistingUserHandler], an existing one whose password is not given to [singleLoginHandler].
     */
    fun signInWithEmail(
        email: String,
        password: String?,
        autoFillPassword: String? = null,
        invalidatePassword: (String) -> Unit,
        nonExistingUserHandler: (String) -> Unit,
        singleLoginHandler: (String) -> Unit
    ) = signInWith(
        email, password, autoFillPassword = autoFillPassword, onInvalidEmail = invalidatePassword,
        onUserDoesNotExist = nonExistingUserHandler, onWrongCredentials = singleLoginHandler
    )

    /**
     * needsSocialRegistration chooses between the registration screen and a direct login. The
     * progress indicator is hidden first because this screen stops waiting once it hands over.
     */
    fun handleGoogleAccount(googleAccount: GoogleSignInAccount) {
        if (needsSocialRegistration()) {
            hostActivity.setProgressVisibility(View.GONE)
            hostActivity.startActivity(
                createIntent(
                    hostActivity, SocialRegisterActivity::class.java,
                    "GOOGLE_ACCOUNT" to googleAccount,
                    REDIRECT_FROM_GUEST_MODE to redirectFromGuestMode,
                    "argCompanyDomain" to hostActivity.intent.getStringExtra("argCompanyDomain")
                ).setData(hostActivity.intent.data)
            )
        } else {
            // fetchAccountCredentials resolves language and country through resolveLocale before
            // the request is built.
            fetchAccountCredentials(googleAccount.email!!) { languageCode, countryCode ->
                signInWith(googleAccount, languageCode = languageCode, countryCode = countryCode)
            }
        }
    }

    /**
     * Follows the same branching as handleGoogleAccount. enteredCustomEmail tells the next step
     * whether the email was typed in rather than read from Facebook.
     */
    fun handleFacebookToken(
        token: AccessToken,
        email: String?,
        firstName: String?,
        lastName: String?,
        enteredCustomEmail: Boolean
    ) {
        if (needsSocialRegistration()) {
            hostActivity.setProgressVisibility(View.GONE)
            hostActivity.startActivity(
                createIntent(
                    hostActivity, SocialRegisterActivity::class.java,
                    "FACEBOOK_TOKEN" to token,
                    "EMAIL" to email,
                    "ENTERED_CUSTOM_EMAIL" to enteredCustomEmail,
                    "FIRST_NAME" to firstName,
                    "LAST_NAME" to lastName,
                    REDIRECT_FROM_GUEST_MODE to redirectFromGuestMode,
                    "argCompanyDomain" to hostActivity.intent.getStringExtra("argCompanyDomain")
                ).setData(hostActivity.intent.data)
            )
        } else {
            // email may be null here. It is passed on unchanged.
            fetchAccountCredentials(email) { languageCode, countryCode ->
                signInWith(
                    token, email, firstName, lastName, enteredCustomEmail,
                    languageCode = languageCode, countryCode = countryCode
                )
            }
        }
    }

    /**
     * Builds a body with auth type "facebook" and the token's user ID, then posts it. Because
     * emailConsent is null by default, the post goes to a login endpoint.
     */
    fun signInWith(
        token: AccessToken,
        email: String? = null,
        firstName: String? = null,
        lastName: String? = null,
        enteredCustomEmail: Boolean = false,
        reactivate: Boolean = false,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null
    ) {
        hostActivity.setProgressVisibility(View.VISIBLE)
        buildAuthRequest(
            token.token, token.userId, "facebook", firstName, lastName, email,
            languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent
        ) { postParams ->
            signInWith(
                postParams, token, email, firstName, lastName, enteredCustomEmail, reactivate,
                languageCode, countryCode, emailConsent
            )
        }
    }

    /**
     * Blank names or a blank email become null, and buildAuthRequest then leaves them out of the
     * body.
     */
    fun signInWith(
        account: GoogleSignInAccount,
        reactivate: Boolean = false,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null
    ) {
        hostActivity.setProgressVisibility(View.VISIBLE)
        buildAuthRequest(
            account.idToken, account.id, "google",
            account.givenName.nullIfBlank(), account.familyName.nullIfBlank(), account.email.nullIfBlank(),
            languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent
        ) { postParams ->
            signInWith(postParams, account, reactivate, languageCode, countryCode, emailConsent)
        }
    }

    /**
     * In the recovery flow, makes sure the signed in account is the one being recovered. Otherwise signs out again,
     * shows both emails and returns `false`.
     */
    fun checkLoginRecoverySameUser(
        flow: String,
        joResponse: JSONObject?,
        email: String?,
        recoveryFlowCurrentUserHash: String? = null
    ): Boolean {
        // Outside the recovery flow, or without a response, the check always passes.
        if (recoveryFlow && joResponse != null) {
            // The hash comes from "credentials" when that object exists, otherwise from the
            // top-level "user_hash". JSONObject.getString throws if the chosen key is absent.
            val hash = joResponse.optJSONObject("credentials")?.getString("hash") ?: joResponse.getString("user_hash")
            // The hash is compared with the explicit recovery hash when one is given, otherwise
            // with the current user's hash.
            if (hash != (recoveryFlowCurrentUserHash ?: currentUserHash)) {
                // Records the attempt as a non-completed sign-in for analytics.
                setNewUserFlow(flow, false)
                // Only the "g", "fb" and "sso" flows undo a provider session. Any other flow just
                // clears the local session below.
                when (flow) {
                    "g" -> GoogleAuthentication.signOut(hostActivity)
                    "fb" -> facebookLogOut()
                    "sso" -> appPrefs().removeKey("prefsKeySsoCookie")
                }
                clearUserSession()
                hostActivity.setProgressVisibility(View.GONE)
                // Shows the stored email and the response's email, or the passed email, joined by
                // "≠".
                hostActivity.showMessage(
                    StringBuilder()
                        .append(string(R.string.can_not_sign_in))
                        .append('\n')
                        .append(appPrefs().getStr("user_email"))
                        .append(" \u2260 ")
                        .append(joResponse.optStringOrNull("email") ?: email)
                        .toString(),
                    0,
                    color(hostActivity, R.color.error)
                )
                return false
            }
        }
        return true
    }

    /**
     * The body is delivered asynchronously: callback runs only once the push token task completes.
     * Callers must therefore continue inside callback. If a caller does not pass hashedPassword,
     * it is derived from password.
     */
    fun buildAuthRequest(
        authToken: String? = null,
        authId: String? = null,
        authType: String? = null,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        password: String? = null,
        hashedPassword: String? = password?.let { hashed(it) } ?: password,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null,
        callback: (RequestBody) -> Unit
    ) {
        // The "first_auth" flag is only read here, never set.
        if (appPrefs().getBool("first_auth"))
            Analytics.track("First auth attempt")
        // A failed token task does not stop sign-in. The body is built without a push token.
        PushStandIn.token.addOnCompleteListener { task ->
            hostActivity.setTemp(true)
            // Registration requests carry the consent and the user's details
            val register = emailConsent != null
            val oneSignalId = oneSignalUserId()
            // Reading task.result rethrows the task's failure. Cancellation propagates, while any
            // other error is logged at WARN and the token is left out.
            val pushToken: String? = try {
                task.result
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logThrowable(Log.WARN, t)
                null
            }
            val jo = getSignInBuilder()
            if (authType != null)
                jo.put("auth_type", authType)
            if (authToken != null)
                jo.put("auth_token", authToken)
            // The stored auth_id always reflects the latest attempt. Email sign-ins, which have no
            // ID, remove it.
            if (authId != null) {
                jo.put("auth_id", authId)
                appPrefs().putStr("auth_id", authId)
            } else {
                appPrefs().removeKey("auth_id")
            }
            if (oneSignalId != null)
                jo.put("onesignal", oneSignalId)
            if (pushToken != null) {
                jo.put("push_token", pushToken)
                setPushToken(pushToken)
            }
            // The details array is sent only for registrations.
            if (register) {
                val details = JSONArray()
                val first = firstName
                    ?: email?.substringBefore('@')?.substringBeforeLast('.')?.capitalizeWords()?.nullIfBlank()
                val last = lastName
                    ?: email?.substringBefore('@')?.substringAfter('.', "")?.capitalizeWords()?.nullIfBlank()
                if (first != null)
                    details.put(newJsonObject().put("type", "first_name").put("content", first))
                if (last != null)
                    details.put(newJsonObject().put("type", "last_name").put("content", last))
                // full_name is added only when both parts are known.
                if (first != null && last != null)
                    details.put(newJsonObject().put("type", "full_name").put("content", fullName(first, last)))
                // Non-trial business accounts send no language or country details.
                if (!isBusinessAccount() || isBusinessTrial()) {
                    if (languageCode != null)
                        details.put(newJsonObject().put("type", "language_code").put("content", languageCode))
                    if (countryCode != null)
                        details.put(
                            newJsonObject().put("type", "country_code").put("content", countryCode.normalizedCountryCode())
                        )
                }
                jo.put("details", details)
            }
            // Normally hashedPassword is used. The fallback hashing matters only when a caller
            // passes hashedPassword as null while password is set.
            if (hashedPassword != null || password != null)
                jo.put("password", hashedPassword ?: password?.let { hashed(it) } ?: password)
            // Password logins and registrations send the email. Social logins rely on the token
            // alone.
            if (email != null && (authToken == null || register))
                jo.put("email", email)
            if (emailConsent != null)
                jo.put("notifications", emailConsent)
            if (languageCode != null)
                jo.put("locale", languageCode)
            // Push is recorded as registered only when both the OneSignal ID and the push token
            // are known.
            appPrefs().putBool("prefsKeyPushRegistered", oneSignalId != null && pushToken != null)
            if (oneSignalId != null || pushToken != null)
                logInfo("Registering push subscription")
            callback(jsonBody(jo))
        }
    }

    /** Tracks that a sign-in (or, with [isSignUp], a sign-up) with [flow] starts. */
    fun trackSignInStart(flow: String, isSignUp: Boolean = false) =
        Analytics.track(if (isSignUp) "Sign up start" else "Sign in start", mapOf("flow" to flow))

    /**
     * Only records analytics, with false as the second argument. fetchCompaniesAndProceed makes
     * the same calls with true.
     */
    fun setNewUserFlow(flow: String, newUser: Boolean) {
        val firstAuth = appPrefs().getBool("first_auth")
        if (newUser)
            Analytics.trackSignUp(flow, false, firstAuth)
        else
            Analytics.trackSignIn(flow, false, firstAuth)
    }

    /**
     * If onDismiss is null, onCancel is used. Any error is recorded from inside the block given to
     * showSupportDialog, and the progress indicator is hidden after the dialog is requested.
     */
    fun showCantSignInDialog(
        flow: String,
        reason: String,
        email: String?,
        newUser: Boolean = false,
        token: String? = null,
        title: String = string(R.string.can_not_sign_in),
        givenName: String? = null,
        error: Throwable? = null,
        onDismiss: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        retry: (() -> Unit)? = null
    ) {
        setNewUserFlow(flow, newUser)
        hostActivity.showSupportDialog(reason, title, onDismiss = onDismiss ?: onCancel, onRetry = retry) {
            error?.let { recordException(it) }
        }
        hostActivity.setProgressVisibility(View.GONE)
    }

    /**
     * The reason is result's text or, if result is null, the status code: a null result with
     * status 503 shows "503".
     */
    fun showCantConnectToServersDialog(
        flow: String,
        result: Any? = null,
        statusCode: Int,
        email: String?,
        newUser: Boolean = false,
        token: String? = null,
        givenName: String? = null
    ) {
        checkConnection(hostActivity) {
            showCantSignInDialog(
                flow, result?.toString() ?: statusCode.toString(), email, newUser, token, givenName = givenName
            )
        }
    }

    /**
     * Offers a log-in for an email that already has an account. The sign-up attempt is recorded
     * first.
     */
    fun showRegisterWithExistingEmailDialog(flow: String, email: String?) {
        setNewUserFlow(flow, true)
        val view = inflate(hostActivity, R.layout.dialog_register_with_existing_email)
        val tvEmail = view.findViewById<TextView>(R.id.tvEmail)!!
        val bLogin = view.findViewById<View>(R.id.bLogin)!!
        val bCancel = view.findViewById<View>(R.id.bCancel)!!
        val bForgotPassword = view.findViewById<View>(R.id.bForgotPassword)!!
        // With no email, both the address line and the forgot-password button are hidden.
        if (email != null) {
            tvEmail.text = email
        } else {
            tvEmail.visibility = View.GONE
            bForgotPassword.visibility = View.GONE
        }
        // Registers the three buttons with the signIn and popup helpers from utilities.test.
        signIn.emailAlreadyExists.button.login.set(bLogin)
        popup.button.cancel.set(bCancel)
        signIn.emailAlreadyExists.button.forgotPassword.set(bForgotPassword)
        view.findViewById<TextView>(R.id.tvMessage)!!.text =
            formattedString(R.string.such_email_already_exists_on_s, Constants.companyName)
        // showSafely can return null. In that case no listeners are attached.
        val dialog = hostActivity.alertDialog(string(R.string.existing_user_q), view).showSafely()
        if (dialog != null) {
            bLogin.setOnClickListener {
                // Both log-in and forgot-password open LoginActivity. Only the second sets
                // FORGOT_PASSWORD.
                redirectToLogin(email ?: "")
                dialog.dismissSafely()
            }
            bCancel.setOnClickListener {
                dialog.dismissSafely()
            }
            bForgotPassword.setOnClickListener {
                redirectToLogin(email ?: "", true)
                dialog.dismissSafely()
            }
        }
    }

    /**
     * Checks run in order: analytics, then recovery, then new user, then business account with
     * companies, then member profile. Each branch returns, so only one of them runs.
     */
    fun fetchCompaniesAndProceed(
        flow: String,
        newUser: Boolean,
        companyDomain: String? = null,
        redirectUri: Uri? = null
    ) {
        val firstAuth = appPrefs().getBool("first_auth")
        if (newUser)
            Analytics.trackSignUp(flow, true, firstAuth)
        else
            Analytics.trackSignIn(flow, true, firstAuth)
        if (recoveryFlow) {
            // A recovery sign-in returns RESULT_OK to the caller and never enters the app.
            markRecoveryComplete(true)
            hostActivity.setResult(Activity.RESULT_OK)
            hostActivity.finish()
            return
        }
        if (newUser) {
            // The indicator stays visible while a redirect is pending.
            if (redirectUri == null)
                hostActivity.setProgressVisibility(View.GONE)
            enter(redirectUri = redirectUri)
            return
        }
        // Only non-trial business accounts with a given domain or known companies go through
        // proceedWithCompanies.
        if (isBusinessAccount() && !isBusinessTrial() && (companyDomain != null || hasCompanies())) {
            hostActivity.lifecycleScope.launch {
                proceedWithCompanies(companyDomain, redirectUri, newUser)
            }
            return
        }
        hostActivity.lifecycleScope.launch { fetchMemberProfileAndProceed(1L, redirectUri) }
    }

    fun onCompanySelected(company: Company) {}

    fun setForeignTask(foreignTask: Boolean) {}

    /**
     * By default, proceed enters the app, as a guest when asGuest is true.
     */
    fun fetchConfigAndProceed(
        asGuest: Boolean = false,
        email: String? = null,
        onInvalidEmail: ((String) -> Unit)? = null,
        proceed: () -> Unit = { enter(asGuest) }
    ) {
        hostActivity.lifecycleScope.launchCatching {
            fetchConfigAndProceedBlock(asGuest, email, onInvalidEmail, proceed)
        }
    }

    /**
     * email is not read. Language and country come from resolveLocale alone.
     */
    fun fetchAccountCredentials(email: String?, callback: (String, String) -> Unit) {
        resolveLocale(hostActivity) { languageCode, countryCode ->
            callback(languageCode, countryCode)
        }
    }

    /**
     * The email travels as "item". The recovery flag and the routing extras go along, and the
     * screen starts for a result with request code 1120.
     */
    fun redirectToLogin(email: String, resetPassword: Boolean = false) {
        hostActivity.startActivityForResult(
            createIntent(
                hostActivity, LoginActivity::class.java,
                "item" to email,
                REDIRECT_FROM_GUEST_MODE to redirectFromGuestMode,
                "FORGOT_PASSWORD" to resetPassword,
                "RECOVERY_FLOW" to recoveryFlow,
                "argCompanyDomain" to hostActivity.intent.getStringExtra("argCompanyDomain")
            ).setData(hostActivity.intent.data),
            1120
        )
    }

    /**
     * Starts RegisterActivity with the same routing extras, but not for a result.
     */
    fun startRegisterActivity(email: String) {
        hostActivity.startActivity(
            createIntent(
                hostActivity, RegisterActivity::class.java,
                "item" to email,
                REDIRECT_FROM_GUEST_MODE to redirectFromGuestMode,
                "argCompanyDomain" to hostActivity.intent.getStringExtra("argCompanyDomain")
            ).setData(hostActivity.intent.data)
        )
    }

    fun enter(asGuest: Boolean = false, automatic: Boolean = false, redirectUri: Uri? = null) {
        // showingSignIn is cleared before any other step.
        Dorderio.showingSignIn = false
        // A guest who chooses to enter sets "prefsKeyNew", so openApp treats the user as new. This
        // is not done for automatic re-entry.
        if (asGuest && !automatic) {
            hostActivity.setTemp(true)
            Analytics.track("Continue as guest")
            userPrefs.putBool("prefsKeyNew", true)
            if (isPdfEditor)
                setStatus(R.string.prefsShowcasePdfAdd, -1)
        } else if (redirectUri != null) {
            hostActivity.setTemp(true)
        }
        // These two flags always match: guests are in offline mode and "not logged in", everyone
        // else has both false.
        appPrefs().putBool("not_logged_in", asGuest)
        appPrefs().putBool("offline_mode", asGuest)
        // The company domain is reset to null when no company is current.
        Config.setCompanyDomain(currentCompany()?.domain)
        // Formats are fetched in an app-wide task that is not tied to this activity.
        Dorderio.launchAppTask {
            Dorderio.formatsRepository.fetchFormats()
        }
        if (!asGuest) {
            // The application context is captured so that the posted blocks do not hold on to this
            // activity, which openApp finishes.
            val applicationContext = hostActivity.applicationContext
            // When enter runs on the main thread, these posted blocks run after openApp has
            // already started the next activity.
            postOnMainThread {
                onSessionStarted(applicationContext, redirectUri)
            }
            postOnMainThread(EnterAppWithRedirect(redirectUri, this, applicationContext))
        }
        openApp(automatic, asGuest, redirectUri)
    }

    fun openApp(automatic: Boolean, asGuest: Boolean = isGuestMode, redirectUri: Uri? = null) {
        // A pending launch from the incoming intent is reused and sent to MainActivity, which
        // keeps its extras and data.
        fun mainActivityIntent(): Intent =
            PendingLaunch.from(hostActivity.intent)?.intent()?.setClass(hostActivity, MainActivity::class.java)
                ?: createIntent(hostActivity, MainActivity::class.java)

        // The first match wins. Example: an automatic cold start as a guest gives "Cold start".
        fun upgradeReason(automatic: Boolean, asGuest: Boolean, newUser: Boolean, cold: Boolean = isColdStart()) =
            when {
                automatic && cold -> "Cold start"
                asGuest -> "Guest"
                newUser -> "Sign up"
                else -> "Sign in"
            }

        val newUser = userPrefs.getBool("prefsKeyNew")
        val intent: Intent
        // This branch runs only when neither a redirect URI nor incoming intent data exists.
        if (redirectUri == null && hostActivity.intent.data == null) {
            // Since && binds tighter than ||, the new-user test stands alone. Otherwise the
            // what's-new value must be below 4 (an unset value reads -1) and the onboarding page
            // must be unseen.
            intent = if (isBusinessAccount() && !isBusinessTrial() && !isTeamMember() && (newUser ||
                        appPrefs().getInt("prefsKeyWhatsNewInReleaseVersionShown", -1) < 4 &&
                        !appPrefs().stringSet("seen_pages").contains("business_onboarding")) &&
                canShowBusinessOnboarding()
            ) {
                // cold is forced to true here, so any automatic entry is reported as "Cold start".
                mainActivityIntent().putExtra("argReason", upgradeReason(automatic, asGuest, newUser, true))
            } else if (!redirectFromGuestMode) {
                // The upgrade screen appears only without a pending login action and for
                // non-premium, unrestricted users: on an automatic cold start, for a guest not yet
                // shown it, or for a user who is new, on a first auth, or has not seen it.
                if (Dorderio.doOnLogin == null && !isPremium() && !isUpgradeRestricted() && (automatic && isColdStart() ||
                            (if (asGuest) !appPrefs().getBool("prefsKeyShowedUpgradeToGuest")
                            else newUser || appPrefs().getBool("first_auth") ||
                                    !userPrefs.getBool("prefsKeySeenUpgradeScreen")))
                ) {
                    createIntent(
                        hostActivity, UpgradeActivity::class.java,
                        "argReason" to upgradeReason(automatic, asGuest, newUser)
                    )
                } else {
                    mainActivityIntent()
                }
            } else {
                mainActivityIntent()
            }
        } else {
            // The existing doOnLogin action is kept only for an explicit redirectUri. With
            // incoming intent data alone, it is replaced by an action that does nothing.
            var doOnLogin: ((Activity) -> Unit)? = null
            if (redirectUri != null)
                doOnLogin = Dorderio.doOnLogin
            Dorderio.doOnLogin = { activity ->
                doOnLogin?.invoke(activity)
            }
            // The activity is addressed by class name, with the data taken from the redirect or
            // from the incoming intent.
            intent = createIntent(hostActivity, "com.dorderio.app.RedirectActivity")
                .setData(redirectUri ?: hostActivity.intent.data)
        }
        // These extras are added to every target: main, upgrade or redirect.
        intent.putExtra("argStartSession", true).putExtra("argAutoEnter", automatic)
        if (redirectFromGuestMode)
            intent.putExtra(REDIRECT_FROM_GUEST_MODE, true)
        // The new-task and clear-top flags let the target replace the sign-in screens.
        clearTop(newTask(intent))
        hostActivity.startActivityAndFinish(intent) { }
    }

    fun setFocusable(focusable: Boolean) {}

    /** Cancelling the can't-sign-in dialog leaves the sign-in screen as it was, without progress. */
    fun cantSignInCancelAction(): () -> Unit = { hostActivity.setProgressVisibility(View.GONE) }

    /**
     * The check is skipped for guests, a null email or a missing handler. A null list lets
     * everyone through.
     */
    fun checkEmailBlacklistAndProceed(
        asGuest: Boolean,
        email: String?,
        onInvalidEmail: ((String) -> Unit)?,
        proceed: () -> Unit
    ) {
        if (!asGuest && email != null && onInvalidEmail != null) {
            val provider = email.substringAfter('@')
            val blacklistedProviders = Dorderio.blacklistedEmailProviders
            if (blacklistedProviders != null && blacklistedProviders.contains(provider)) {
                Analytics.track("blacklisted_provider", mapOf("provider" to provider))
                onInvalidEmail(email)
            } else {
                proceed()
            }
        } else {
            proceed()
        }
    }

    /**
     * Requests the public profile and email permissions, then signs in with the profile fields the
     * callback provides.
     */
    private fun facebookAuthenticate() {
        hostActivity.setProgressVisibility(View.VISIBLE)
        facebookLogIn(hostActivity, fbCallbacks, setOf("public_profile", "email")) { token, me ->
            signInWithFacebookDefaults(token, me?.optStringOrNull("email"), me?.optStringOrNull("first_name"), me?.optStringOrNull("last_name"))
        }
    }

    /** Signs in with the Facebook profile read. */
    fun signInWithFacebookDefaults(token: AccessToken, email: String?, firstName: String?, lastName: String?) {
        // Without a profile email, the user is asked for one, with no extra message.
        if (email == null)
            requestEmailForSignInWith(token, firstName, lastName, "")
        else
            handleFacebookToken(token, email, firstName, lastName, false)
    }

    /**
     * A typed email is always sent with enteredCustomEmail set to true. Language, country and
     * consent are passed through unchanged.
     */
    fun requestEmailForSignInWith(
        facebookToken: AccessToken,
        firstName: String?,
        lastName: String?,
        msg: String,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null
    ) {
        hostActivity.showInputDialog(
            string(R.string.please_enter_your_email),
            string(R.string.e_mail),
            msg,
            inputType = 32
        ) { email ->
            signInWith(
                facebookToken, email, firstName, lastName, true,
                languageCode = languageCode, countryCode = countryCode, emailConsent = emailConsent
            )
        }
    }

    /**
     * A registration (newUser) uses the application scope and a detached request, so it can
     * outlive this activity. A login uses the lifecycle scope.
     */
    fun signInWith(
        postParams: RequestBody,
        token: AccessToken,
        email: String?,
        firstName: String? = null,
        lastName: String? = null,
        enteredCustomEmail: Boolean = false,
        reactivate: Boolean = false,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null,
        newUser: Boolean = emailConsent != null
    ): FirestarterK<JSONObject> {
        // The reactivate query is used only for logins. Registrations always go to
        // "business/users".
        val scope = if (newUser) Dorderio.applicationScope else hostActivity.lifecycleScope
        return FirestarterK<JSONObject>(
            scope,
            if (newUser) "business/users"
            else if (reactivate) "business/users/login?reactivate_account=true"
            else "business/users/login",
            postParams,
            AppEnvironment.apiBaseUrl(),
            true,
            retry = true,
            detached = newUser
        ) { response ->
            handleFacebookSignInResponse(
                this, response, reactivate, newUser, email, token, firstName, lastName, enteredCustomEmail,
                languageCode, countryCode, emailConsent, postParams
            )
        }
    }

    /**
     * Uses the same scope and endpoint rules as the Facebook overload. The response goes to
     * handleGoogleSignInResponse.
     */
    fun signInWith(
        postParams: RequestBody,
        account: GoogleSignInAccount,
        reactivate: Boolean = false,
        languageCode: String? = null,
        countryCode: String? = null,
        emailConsent: Boolean? = null,
        newUser: Boolean = emailConsent != null
    ): FirestarterK<JSONObject> {
        val scope = if (newUser) Dorderio.applicationScope else hostActivity.lifecycleScope
        return FirestarterK<JSONObject>(
            scope,
            if (newUser) "business/users"
            else if (reactivate) "business/users/login?reactivate_account=true"
            else "business/users/login",
            postParams,
            AppEnvironment.apiBaseUrl(),
            true,
            retry = true,
            detached = newUser
        ) { response ->
            handleGoogleSignInResponse(response, reactivate, newUser, account, languageCode, countryCode, postParams, emailConsent)
        }
    }

    /**
     * Email sign-in never registers. It always posts to the login endpoint in the lifecycle scope
     * and passes reactivate through as a query.
     */
    fun signInWith(
        postParams: RequestBody,
        email: String,
        password: String?,
        firstName: String?,
        reactivate: Boolean,
        onInvalidEmail: ((String) -> Unit)? = null,
        onUserDoesNotExist: ((String) -> Unit)? = null,
        onWrongCredentials: (String) -> Unit
    ): FirestarterK<JSONObject> = FirestarterK<JSONObject>(
        hostActivity.lifecycleScope,
        if (reactivate) "business/users/login?reactivate_account=true" else "business/users/login",
        postParams,
        AppEnvironment.apiBaseUrl(),
        true,
        retry = true
    ) { response ->
        handleSignInResponse(
            response, reactivate, email, onInvalidEmail, onWrongCredentials, onUserDoesNotExist, firstName, password,
            postParams
        )
    }
}
