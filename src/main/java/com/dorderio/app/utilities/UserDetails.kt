package com.dorderio.app.utilities

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.getPreferences
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** The edition of this build sent along as "flavour" (a micro app's name), empty for the main app. */
val appFlavor: String
    get() = microApp?.name?.lowercase().orEmpty()

@JvmName("appFlavorOf")
fun getAppFlavor() = appFlavor

/** The user works in the own workspace, not in a company's. */
fun usesOwnCompany(): Boolean = activeCompanyId == null

/** The paper unit filter of the format lists belongs to the design app; the other apps show all sizes. */
fun disablePaperMeasurementUnitFilter(): Boolean = !isDorderio

/** The body every sign-in starts from: which app and platform signs in. */
fun getSignInBuilder(): JSONObject = JSONObject()
    .put("app", APP_ID)
    .put("platform", "android")

/** A signed-in user's requests go with the user's session: a guest session still stored ends. */
fun prepareUserSession() {
    if (isSignedIn && hasGuestSession())
        setGuestMode(false)
}

/** Notes when the app first checked the user's validation, before the fetched state is stored. */
fun beginUserValidation() {
    val prefs = getPreferences()
    if (!prefs.contains(KEY_VALIDATION_STARTED))
        prefs.edit().putLong(KEY_VALIDATION_STARTED, System.currentTimeMillis()).apply()
}

private const val KEY_VALIDATION_STARTED = "prefsKeyValidationStarted"

/** Keeps the signed-in user's own data (as fetched from business/users/me) in the user's preferences. */
fun saveUserData(data: JSONObject) {
    userPreferences.edit().putString("prefsKeyUserData", data.toString()).apply()
}

/** Stores the user's contact details; with [notify] the screens hear of it. */
fun Context.saveUserDetails(data: JSONObject, notify: Boolean = true) {
    getPreferences().edit()
        .putString("user_email", data.optString("email"))
        .putString("auth_id", data.optString("auth_id", getPreferences().getString("auth_id", "")))
        .apply()
    if (notify)
        Event("cmdUserDetailsUpdated").send()
}

/** The signed-in user's login info has been processed: the screens hear of the user's details. */
fun onLoginInfoProcessed() = Event("cmdUserDetailsUpdated").send()

/**
 * Saves the user details [details] (type to content), with the fields of [extraData], to the
 * signed-in user's profile (business/users/me). A failed answer goes to [onError], which returns
 * whether it dealt with it; if not, the user is offered to write to support.
 */
fun ComponentActivity.updateUserProfile(
    vararg details: Pair<String, Any?>,
    extraData: JSONObject? = null,
    onError: ((ApiResponse<JSONObject>) -> Boolean)? = null,
    onSuccess: (() -> Unit)? = null
) {
    val body = JSONObject(extraData?.toString() ?: "{}").put("details", JSONArray().apply {
        for ((type, content) in details)
            put(JSONObject().put("type", type).put("content", content))
    })
    lifecycleScope.launch {
        val r = Dorderio.repository.execute<JSONObject>("business/users/me", body.toRequestBody(), method = MethodType.PUT)
        if (r.isSuccessful)
            onSuccess?.invoke()
        else if (onError?.invoke(r) != true)
            showSupportDialog("update_profile_${r.status}")
    }
}

/** The user got unlocked: the screens that show locked content refresh. */
fun Context.updateUi() = Event("cmdNotifyProUnlocked").send()

/** Groups the entries of this array by their [keyName] field, collecting their [valueName] fields. */
fun JSONArray.permissionsMap(keyName: String, valueName: String): Map<String, Collection<String>> {
    val map = LinkedHashMap<String, MutableList<String>>()
    for (i in 0 until length()) {
        val entry = optJSONObject(i) ?: continue
        val key = entry.optString(keyName).takeIf { it.isNotEmpty() } ?: continue
        map.getOrPut(key) { ArrayList() }.add(entry.optString(valueName))
    }
    return map
}

/** A message as it goes into an error report: long texts (a whole JSON body) cut short. */
fun String.toReportMessage(): String = com.dorderio.app.network.loggable(this)
