/*
 * Passes a null Call to the callback if one is given; a null callback makes this a no-op.
 */
package com.dorderio.app.model

import android.content.Context
import okhttp3.Call

suspend fun Context.mediaPathHeavyProcessing(onHeavyProcessing: ((Call?) -> Unit)?) {
    onHeavyProcessing?.invoke(null)
}
