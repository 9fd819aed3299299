/*
 * A suspend callback that ignores its Context and passes the stored Country to the callback.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country

class CountryResultCallback(
    private val callback: (Country)->Unit, private val thisRun: Country
) : suspend (Context) -> Unit {
    override suspend fun invoke(it: Context) = callback(thisRun)
}
