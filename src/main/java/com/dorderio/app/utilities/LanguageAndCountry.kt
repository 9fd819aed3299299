package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country
import com.dorderio.app.model.Language
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.scope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device's language as the app codes it ("en_us") and its country ("US"); a code is empty when
 * the device names none.
 */
fun Context.defaultLanguageAndCountry(callback: (String, String) -> Unit) {
    val locale = getDeviceLocale()
    val languageCode = if (locale.country.isEmpty()) locale.language else "${locale.language}_${locale.country}"
    callback.notifyLanguageAndCountry(languageCode.lowercase(), locale.country)
}

/**
 * Hands [callback], on the main thread, the app's language for [code]: the one with that code
 * (case ignored), else the first of the same language, else US English. With [supportedOnWeb] only
 * the languages the web app supports are looked at. Nothing is called when the list can't be read.
 */
fun Context.i18n(code: String, supportedOnWeb: Boolean, callback: (Language) -> Unit) {
    val context = this
    scope.launch(ioDispatcher) {
        val languages = Language.getAll(context, supportedOnWeb = supportedOnWeb) ?: return@launch
        val language = languages.find { it.code.equals(code, true) }
            ?: languages.find { it.code.take(2).equals(code.take(2), true) }
            ?: languages.find { it.code == "en_us" }
            ?: return@launch
        withContext(mainDispatcher) { LanguageResultCallback(callback, language)(context) }
    }
}

/**
 * Hands [callback], on the main thread, the listed country with [code] (case ignored), or one made
 * from the code and its name on the device when the list has none.
 */
fun Context.findCountry(code: String, callback: (Country) -> Unit) {
    val context = this
    scope.launch(ioDispatcher) {
        val country = Country.load(context)?.find { it.code.equals(code, true) }
        withContext(mainDispatcher) {
            (if (country != null) CountryResultCallback(callback, country) else CountryCodeCallback(callback, code))(context)
        }
    }
}
