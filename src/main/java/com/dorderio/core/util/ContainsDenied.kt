package com.dorderio.core.util

import android.content.pm.PackageManager

/** A permission request's results hold a refused permission. */
fun IntArray.containsDenied(): Boolean = any { it == PackageManager.PERMISSION_DENIED }
