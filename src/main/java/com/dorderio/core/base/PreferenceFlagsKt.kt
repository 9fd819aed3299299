package com.dorderio.core.base

import android.content.SharedPreferences

/** Whether the boolean flag [key] is set (absent counts as not set). */
fun SharedPreferences.isFlagSet(key: String): Boolean = getBoolean(key, false)
