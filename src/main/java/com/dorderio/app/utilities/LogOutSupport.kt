package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.LandingActivity
import com.dorderio.app.model.Cache
import com.dorderio.core.base.Config
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withFlagNewTask
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.onesignal.OneSignal
import org.json.JSONArray
import org.json.JSONObject

fun jsonObject() = JSONObject()

/** Without consent the push service stops sending to this device. */
fun configureSdk(consent: Boolean) {
    if (!consent)
        OneSignal.disablePush(true)
}

/** Hands the screens the user data kept in [preferences] (none after a log-out). */
fun applyUserPreferences(preferences: SharedPreferences) {
    Config.setUser(preferences.getString("prefsKeyUserData", null)?.let(::JSONObject))
}

/** Points the app at the server [url]; with [clearCache] the data cached from the old one is dropped. */
fun applyEnvironment(clearCache: Boolean, url: String) {
    appPreferences.edit().putString(AppEnvironment.OVERRIDE_KEY, url).apply()
    if (clearCache)
        Cache.clear()
}

/** Opens the landing screen for the workspace [domain] (its sign-in), then calls [onDone]. */
fun Context.switchToCompany(domain: String, onDone: () -> Unit) {
    startActivity(newIntentForClass<LandingActivity>("argCompanyDomain" to domain).withFlagNewTask())
    onDone()
}

/** Tells the user that the step just tried failed. */
fun Context?.showFailureMessage() = toast(R.string.something_went_wrong)

fun Context?.showErrorToast() = toast(R.string.error)

/** Adds each JSON object of this array that [transform] turns into a value; none for a null array. */
fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapTo(destination: C, transform: (JSONObject) -> R?): C {
    if (this != null)
        for (i in 0 until length())
            optJSONObject(i)?.let(transform)?.let(destination::add)
    return destination
}
