package com.dorderio.app.model

import android.content.Context
import com.dorderio.core.base.gson
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.readText
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * A country the user can pick: its ISO code ("US") and its name. In the picker's list, an entry
 * with the code "DISABLED" is a divider.
 */
class Country(
    val code: String,
    val name: String
) {
    companion object {
        private var countries: List<Country>? = null

        /** The country's name in the device language; the code itself when no name is known. */
        fun nameOf(code: String): String =
            Locale("", code).getDisplayCountry(Locale.getDefault()).ifEmpty { code }

        /** The countries the app lists (assets/countries.json), read once; null and [onError] on a failure. */
        fun load(context: Context?, onError: (() -> Unit)? = null): List<Country>? {
            countries?.let { return it }
            return try {
                context?.assets?.open("countries.json")?.readText()?.let {
                    gson.fromJson<List<Country>>(it, CountryListTypeToken().type)
                }?.also { countries = it }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logThrowable(6, t)
                onError?.invoke()
                null
            }
        }
    }
}
