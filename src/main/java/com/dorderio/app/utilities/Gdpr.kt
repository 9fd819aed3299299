/*
 * Decides whether GDPR may apply to this device from country codes and the default time zone, and
 * offers callback versions of the suspend checks that launch a coroutine on scope.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.telephony.TelephonyManager
import com.dorderio.core.util.backgroundContext
import com.dorderio.core.util.normalized
import com.dorderio.core.util.scope
import com.dorderio.core.util.switchContext
import com.dorderio.core.util.telephonyManager
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * Checks run in order and stop at the first match: user country, locale country, SIM or network
 * country, then time zone.
 */
suspend fun Context.gdprMayApply(): Boolean {
    getUserCountry()?.let {
        if (it.isGdprCountry()) return true
    }

    if (getDeviceLocale().country.isGdprCountry()) return true

    val simCountryCode = simCountryCode()

    if (simCountryCode != null && simCountryCode.isGdprCountry())
        return true

    return TimeZone.getDefault().isGdprTimeZone()
}

/**
 * This returns at once, and the callback gets the result later.
 */
fun Context.gdprMayApplyCallback(callback: (Boolean) -> Unit) {
    scope.launch {
        callback(gdprMayApply())
    }
}

fun String.isGdprCountry() =
    isNotEmpty() && normalized in GdprRegionLists.countryCodes

fun TimeZone.isGdprTimeZone() = id.isNotEmpty() && id in GdprRegionLists.timeZoneIds

/** Uses the network country when the SIM has no two-letter code, except on CDMA phones. */
suspend fun Context.simCountryCode() = switchContext(backgroundContext()) {
    // If the SIM code is empty on a GSM phone, the network code is used. On a CDMA phone the SIM
    // code is kept, fails the length check and yields null.
    val tm = telephonyManager
    (if (tm.simCountryIso?.length != 2 && tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) tm.networkCountryIso else tm.simCountryIso)
        ?.takeIf { it.length == 2 }?.normalized
}

fun Context.simCountryCodeCallback(callback: (String?) -> Unit) {
    scope.launch {
        callback(simCountryCode())
    }
}
