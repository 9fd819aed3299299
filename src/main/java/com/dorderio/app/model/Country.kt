package com.dorderio.app.model

import android.content.Context
import com.dorderio.core.base.gson
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.readStream
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * A country the user can pick: its ISO code, its name and its middle, as listed in assets/countries.json. A
 * row with the code "DISABLED" divides the list.
 */
class Country(val code: String, val name: String) {
    /** The middle of the country, where the address search looks first (0, 0 when the list gives none). */
    val latitude: Double = 0.0
    val longitude: Double = 0.0

    companion object {
        private var countries: List<Country>? = null

        /** The country's name in the device language; the code itself when no name is known. */
        fun nameOf(code: String): String =
            Locale("", code).getDisplayCountry(Locale.getDefault()).ifEmpty { code }

        /** The countries, read once; null and [onError] when they can't be read. */
        fun load(context: Context?, onError: (() -> Unit)? = null): List<Country>? = countries ?: try {
            context?.assets?.open("countries.json")?.readStream()
                ?.let { gson.fromJson<List<Country>>(it, CountryListTypeToken().type) }
                ?.also { countries = it }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logThrowable(6, t)
            onError?.invoke()
            null
        }
    }
}
