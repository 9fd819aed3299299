package com.dorderio.core.util

import android.content.Context
import okhttp3.Call

/**
 * Passes the pending [call] to [onHeavyProcessing] with [context] as receiver.
 */
suspend fun fileFromHeavyProcessing(
    onHeavyProcessing: Context.(call: Call) -> Unit,
    context: Context,
    call: Call
) {
    // A receiver lambda takes its receiver as the first invoke argument.
    onHeavyProcessing.invoke(context, call)
}
