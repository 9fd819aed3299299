package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Patterns
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.core.base.activityCount
import com.dorderio.core.base.getDefaultEditor
import com.onesignal.OneSignal
import java.util.Locale
import okhttp3.RequestBody
import org.json.JSONObject

/** The workspace the user signs into: the active company, none in the user's own. */
fun currentCompany(): Company? = getActiveCompany()

/** The user works in a company workspace. */
fun isBusinessAccount(): Boolean = getActiveCompany() != null

/** The company workspace is still on its trial. */
fun isBusinessTrial(): Boolean = getActiveCompany()?.isCustomizationTrial == true

/** The user belongs to a company workspace. */
fun hasCompanies(): Boolean = getActiveCompany() != null

/** The user is a member, not an owner, of the company workspace. */
fun isTeamMember(): Boolean = getActiveCompany()?.let { "owner" !in it.roles } == true

/** The plan is the company's: its members don't buy an upgrade themselves. */
fun isUpgradeRestricted(): Boolean = isTeamMember()

/** The business onboarding is part of the full app only, not of a single-purpose edition. */
fun canShowBusinessOnboarding(): Boolean = !isMicroApp

/** The first screen of this process: the app was started from cold. */
fun isColdStart(): Boolean = activityCount <= 1

fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

fun fullName(firstName: String, lastName: String): String = "$firstName $lastName".trim()

fun jsonBody(jo: JSONObject): RequestBody = jo.toRequestBody()

/**
 * A social sign-in goes through the registration screen (language, country and consents) until the
 * user has been through it on this device: the screen keeps the choices before it signs up.
 */
fun needsSocialRegistration(): Boolean = !appPreferences.contains("prefsKeyPreSignInLanguageCode")

/** The push subscription's id; null while there is none. */
fun oneSignalUserId(): String? = OneSignal.getDeviceState()?.userId

/** Keeps the push token the server was given with the sign-in. */
fun setPushToken(token: String) {
    appPreferences.edit().putString("prefsKeyPushToken", token).apply()
}

/** Marks the activity as a passing one: it is left for another screen (a sign-in flow, a redirect). */
fun Activity.setTemp(temp: Boolean) {
    intent.putExtra("argTemp", temp)
}

/** The device's language and country codes. */
fun resolveLocale(context: Context, callback: (String, String) -> Unit) {
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    callback(locale.language, locale.country)
}

/** Runs [block] when the device is online; offline the user is asked to go online. */
fun checkConnection(context: Context, block: () -> Unit) {
    if (!context.userNeedsToGoOnline())
        block()
}

/** Runs [block] when the device is online; offline the user is asked to go online. */
fun Context.runIfOnlineContext(block: () -> Unit) = checkConnection(this, block)

/** Runs [block] when the activity can take the next step (here at once). */
fun runWhenReady(activity: Activity, block: () -> Unit) = block()

/** Points the app at the server at [url]; with [signOut] the session of the previous server ends. */
fun switchEnvironment(context: Context, signOut: Boolean, url: String) {
    appPreferences.edit().putString(AppEnvironment.OVERRIDE_KEY, url).apply()
    if (signOut)
        clearUserSession()
}

/** The session began: the user's requests go with it from now on. */
fun onSessionStarted(context: Context, redirectUri: Uri?) {
    prepareUserSession()
}

/**
 * Keeps the session of a sign-in answer ([data]: the user with its credentials): the token and
 * hash, the user's data and contact details.
 */
fun saveSession(context: Context, data: JSONObject?, password: String?, databaseWipedAlready: Boolean, resyncCurrentUser: Boolean) {
    requireNotNull(data) { "No user in the sign-in answer" }
    if (!databaseWipedAlready && currentUserId != null && currentUserId != data.opt("id")?.toString())
        Cache.clear()
    saveUserSession(data)
    saveUserData(data)
    context.saveUserDetails(data, resyncCurrentUser)
}

/**
 * Keeps the session of a newly created account ([data]) as a sign-in does, and the language and
 * country it was created with as the user's choices on this device.
 */
fun completeRegistration(context: Context, data: JSONObject?, password: String?, databaseWipedAlready: Boolean, resyncCurrentUser: Boolean, languageCode: String, countryCode: String) {
    saveSession(context, data, password, databaseWipedAlready, resyncCurrentUser)
    appPreferences.edit().putString("prefsKeyPreSignInLanguageCode", languageCode).putString("prefsKeyPreSignInCountryCode", countryCode).apply()
}

/** Ends the session stored on this device. */
fun signOut(context: Context) {
    getDefaultEditor().remove("userProfileKeyGoogleToken").remove("userProfileKeyFacebookToken").apply()
    clearUserSession()
}
