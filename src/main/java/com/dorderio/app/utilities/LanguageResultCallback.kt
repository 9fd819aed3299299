/*
 * A suspend callback that ignores its Context and passes the stored Language to the callback.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Language

class LanguageResultCallback(
    private val callback: (Language)->Unit, private val thisRun: Language
) : suspend (Context) -> Unit {
    override suspend fun invoke(it: Context) = callback(thisRun)
}
