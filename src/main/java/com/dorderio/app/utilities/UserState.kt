package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import com.dorderio.app.model.Company
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getPreferences
import com.dorderio.pdf.R
import org.json.JSONObject

/**
 * The signed-in user's session (token, hash, id), guest mode and the active workspace, kept in the
 * app's preferences, and the user's own preferences file.
 */
private const val USER_PREFERENCES = "user_preferences"

private const val KEY_USER_TOKEN = "user_token"
private const val KEY_USER_HASH = "user_hash"
private const val KEY_USER_ID = "user_id"
private const val KEY_GUEST_MODE = "offline_mode"
private const val KEY_ACTIVE_COMPANY_ID = "prefsKeyActiveCompanyId"
private const val KEY_ACTIVE_COMPANY = "prefsKeyActiveCompany"

/** The app's own store (the default preferences): the session and settings that outlive a user. */
val appPreferences: SharedPreferences
    get() = getDefaultPreferences()

/** The signed-in (or guest) user's preferences. */
val userPreferences: SharedPreferences
    get() = getPreferences(USER_PREFERENCES)

@JvmName("userPreferencesStore")
fun getUserPreferences() = userPreferences

val userPrefs: SharedPreferences
    get() = userPreferences

val currentUserToken: String?
    get() = appPreferences.getString(KEY_USER_TOKEN, null)?.takeIf { it.isNotEmpty() }

val currentUserHash: String?
    get() = appPreferences.getString(KEY_USER_HASH, null)?.takeIf { it.isNotEmpty() }

val currentUserId: String?
    get() = appPreferences.getString(KEY_USER_ID, null)?.takeIf { it.isNotEmpty() }

/** The workspace part of the cache keys: the active company's id, else the user's. */
val currentCompanyId: String get() = getActiveCompanyIdBase()

@JvmName("currentUserIdOf")
fun getCurrentUserId() = currentUserId.orEmpty()

/** Signed in: the server gave this device a token and a hash for the user. */
val isSignedIn: Boolean
    get() = currentUserToken != null && currentUserHash != null

/** A guest session was started ("continue as guest") and is kept until the user signs in or out. */
fun hasGuestSession() = appPreferences.getBoolean(KEY_GUEST_MODE, false)

/** Using the app as a guest: a guest session without a signed-in user. */
val isGuestMode: Boolean
    get() = !isSignedIn && hasGuestSession()

fun setGuestMode(guest: Boolean) {
    appPreferences.edit().putBoolean(KEY_GUEST_MODE, guest).apply()
}

/**
 * Stores the session the server answered a sign-in with: the credentials' token and hash (at the
 * top level or under "credentials") and the user's id. Signing in ends a guest session.
 */
fun saveUserSession(data: JSONObject) {
    val credentials = data.optJSONObject("credentials") ?: data
    appPreferences.edit()
        .putString(KEY_USER_TOKEN, credentials.optString("token", credentials.optString("user_token")))
        .putString(KEY_USER_HASH, credentials.optString("hash", credentials.optString("user_hash")))
        .putString(KEY_USER_ID, data.optString("id", data.optString("user_id")))
        .putBoolean(KEY_GUEST_MODE, false)
        .apply()
}

/** Forgets the session and the user's preferences. */
fun clearUserSession() {
    appPreferences.edit()
        .remove(KEY_USER_TOKEN).remove(KEY_USER_HASH).remove(KEY_USER_ID)
        .remove(KEY_GUEST_MODE).remove(KEY_ACTIVE_COMPANY_ID).remove(KEY_ACTIVE_COMPANY)
        .apply()
    userPreferences.edit().clear().apply()
}

/** The workspace the user works in, when it is a company's rather than the user's own. */
val activeCompanyId: String?
    get() = appPreferences.getString(KEY_ACTIVE_COMPANY_ID, null)?.takeIf { it.isNotEmpty() }

/** The active company's id as a number; 1 stands for the user's own workspace. */
val activeCompanyIdInt: Long
    get() = activeCompanyId?.toLongOrNull() ?: 1L

@JvmName("activeCompanyIdIntOf")
fun getActiveCompanyIdInt() = activeCompanyIdInt

@JvmName("activeCompanyIdOf")
fun getActiveCompanyId(): String? = activeCompanyId

/** The user's own workspace (id 1, domain "dorderio"), made here without asking the server. */
fun getDorderioCompany(): Company = Company(JSONObject().put("id", 1L).put("name", "Dorderio").put("domain", "dorderio"), individual = true)

/** Makes the company whose JSON this is the active workspace; null goes back to the user's own. */
fun setActiveCompany(company: JSONObject?) {
    appPreferences.edit()
        .putString(KEY_ACTIVE_COMPANY_ID, company?.opt("id")?.toString())
        .putString(KEY_ACTIVE_COMPANY, company?.toString())
        .apply()
}

/**
 * Makes the workspace [companyId] the active one (1 is the user's own); the stored company details stay only when
 * they are of that workspace. With [commit] the change is written before this returns, for the screen opened next.
 */
fun setActiveCompanyId(companyId: Long, commit: Boolean) {
    val editor = appPreferences.edit()
    if (companyId == 1L) editor.remove(KEY_ACTIVE_COMPANY_ID) else editor.putString(KEY_ACTIVE_COMPANY_ID, companyId.toString())
    if (activeCompanyId != companyId.toString()) editor.remove(KEY_ACTIVE_COMPANY)
    if (commit) editor.commit() else editor.apply()
}

/** The active company workspace, or null in the user's own. */
fun getActiveCompany(): Company? =
    if (activeCompanyId == null) null
    else appPreferences.getString(KEY_ACTIVE_COMPANY, null)?.let { Company(JSONObject(it)) }

/** The active company workspace's data as stored, or null in the user's own. */
fun getActiveCompanyData(): JSONObject? =
    if (activeCompanyId == null) null else appPreferences.getString(KEY_ACTIVE_COMPANY, null)?.let { JSONObject(it) }

/** Working in a company workspace. */
val isCompanyFlow: Boolean
    get() = isSignedIn && activeCompanyId != null

/** The user works in a company workspace. */
fun isPartOfCompany(): Boolean = isCompanyFlow

/** Template sets (a template's pages picked together) are offered in a company workspace. */
fun shouldShowSet(): Boolean = isCompanyFlow

/** The workspace id the API paths name: the active company's, else the user's own. */
fun getActiveCompanyIdBase(): String = activeCompanyId ?: currentUserId ?: "0"

/**
 * True when the device is offline: the user is asked to go online and the action should not go on.
 */
fun Context.userNeedsToGoOnline(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val online = manager?.getNetworkCapabilities(manager.activeNetwork)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    if (!online)
        Toast.makeText(this, R.string.please_check_your_connection, Toast.LENGTH_SHORT).show()
    return !online
}
