package com.dorderio.core.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The app's own preferences (the default store), as the sign-in reads and writes them. */
fun appPrefs(): SharedPreferences = getDefaultPreferences()

/** The flag at [key]; false when it was never set. */
fun SharedPreferences.getBool(key: String): Boolean = getBoolean(key, false)

/** The text at [key]; empty when it was never set. */
fun SharedPreferences.getStr(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.putBool(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.putStr(key: String, value: String?) = edit().putString(key, value).apply()

/** Runs [action] on the main thread, after what is already queued there. */
fun postOnMainThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

fun color(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/**
 * A launch that waits for the sign-in: the intent (its extras and data) that an entry point handed
 * on in the extra [EXTRA], to be started once the user is in.
 */
class PendingLaunch(private val launch: Intent) {
    /** A copy of the waiting intent. */
    fun intent(): Intent = Intent(launch)

    companion object {
        const val EXTRA = "argPendingLaunch"

        fun from(intent: Intent?): PendingLaunch? =
            intent?.getParcelableExtra<Intent>(EXTRA)?.let { PendingLaunch(it) }
    }
}

/** The string resource formatted with [value] in double quotes. */
fun Int.addDoubleQuotes(value: String): String = formattedString(this, "\"$value\"")
