package com.dorderio.app.utilities

import android.content.Context
import java.util.Locale

/**
 * Where the GDPR (or the same rules) may apply: the countries of the EU, the EEA, the United Kingdom
 * and Switzerland (ISO codes, lower case as normalized), and their time zones.
 */
object GdprRegionLists {
    val countryCodes = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv",
        "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "gb", "ch"
    )

    val timeZoneIds = setOf(
        "Europe/Vienna", "Europe/Brussels", "Europe/Sofia", "Europe/Zagreb", "Asia/Nicosia", "Europe/Nicosia",
        "Europe/Prague", "Europe/Copenhagen", "Europe/Tallinn", "Europe/Helsinki", "Europe/Paris", "Europe/Berlin",
        "Europe/Athens", "Europe/Budapest", "Europe/Dublin", "Europe/Rome", "Europe/Riga", "Europe/Vilnius",
        "Europe/Luxembourg", "Europe/Malta", "Europe/Amsterdam", "Europe/Warsaw", "Europe/Lisbon", "Atlantic/Madeira",
        "Atlantic/Azores", "Europe/Bucharest", "Europe/Bratislava", "Europe/Ljubljana", "Europe/Madrid",
        "Atlantic/Canary", "Africa/Ceuta", "Europe/Stockholm", "Atlantic/Reykjavik", "Europe/Vaduz", "Europe/Oslo",
        "Europe/London", "Europe/Zurich"
    )
}

/** The country the user chose at sign-up; null before. */
fun getUserCountry(): String? =
    appPreferences.getString("prefsKeyPreSignInCountryCode", null)?.takeIf { it.isNotEmpty() }

fun Context.getDeviceLocale(): Locale = resources.configuration.locales[0] ?: Locale.getDefault()

/** The app asks for explicit consent (terms, privacy, emails) before an account or guest session starts. */
fun isCautious(): Boolean = true

@JvmName("gdprMayApplyCallbackFor")
fun gdprMayApplyCallback(context: Context, callback: (Boolean) -> Unit) = context.gdprMayApplyCallback(callback)
