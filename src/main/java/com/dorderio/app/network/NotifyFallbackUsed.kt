package com.dorderio.app.network

import android.app.Activity
import com.dorderio.core.util.ErrorReporter

/** A preview that failed at [url] was shown from [fallbackUrl]: logged with its screen, so missing renditions can be found. */
fun notifyFallbackUsed(activity: Activity?, url: String, fallbackUrl: String) =
    ErrorReporter.log("Preview fallback used on ${activity?.javaClass?.simpleName}: $url -> $fallbackUrl")
