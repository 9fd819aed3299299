/*
 * Forwards the given Call to the callback if it is non-null; otherwise nothing happens.
 */
package com.dorderio.app.model

import android.content.Context
import okhttp3.Call

suspend fun Context.pathHeavyProcessing(onHeavyProcessing: ((Call?) -> Unit)?, call: Call) {
    onHeavyProcessing?.invoke(call)
}
