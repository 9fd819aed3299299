/*
 * Ignores its Context and gives the callback a Country built from the upper-cased code and
 * Country.nameOf(code).
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country
import com.dorderio.core.util.toUpper

class CountryCodeCallback(
    private val callback: (Country)->Unit, private val code: String
) : suspend (Context) -> Unit {
    override suspend fun invoke(it: Context) = callback(Country(code.toUpper(), Country.nameOf(code)))
}
