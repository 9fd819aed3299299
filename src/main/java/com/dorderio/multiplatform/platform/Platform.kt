package com.dorderio.multiplatform.platform

import android.util.Log

/**
 * The Android side of the platform services the shared code calls: its log goes to Logcat under one
 * tag, at the android.util.Log priority given.
 */
class Platform {
    fun log(logLevel: Int, msg: String) {
        Log.println(logLevel, TAG, msg)
    }

    fun log(logLevel: Int, msg: String, tr: Throwable) {
        Log.println(logLevel, TAG, msg + '\n' + Log.getStackTraceString(tr))
    }

    fun log(logLevel: Int, tr: Throwable) {
        Log.println(logLevel, TAG, Log.getStackTraceString(tr))
    }

    private companion object {
        const val TAG = "Multiplatform"
    }
}

val platform = Platform()
