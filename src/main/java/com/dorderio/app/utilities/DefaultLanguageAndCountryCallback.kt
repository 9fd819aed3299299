/*
 * Calls a two-string callback with the language code first, then the country code.
 */
package com.dorderio.app.utilities

fun ((String, String) -> Unit).notifyLanguageAndCountry(languageCode: String, countryCode: String) {
    invoke(languageCode, countryCode)
}
