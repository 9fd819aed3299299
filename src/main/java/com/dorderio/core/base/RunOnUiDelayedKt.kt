package com.dorderio.core.base

import android.os.Handler
import android.os.Looper

/** Runs [action] on the main thread after [delay] milliseconds. */
fun runOnUiDelayed(delay: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(action, delay)
}
