/*
 * Image-load error callback that passes url and fallbackUrl to the activity's openUrlWithFallback.
 */
package com.dorderio.app.activity

import android.content.Context
import com.dorderio.app.network.openUrlWithFallback

class FallbackUrlListener(
    private val url: String?,
    private val activity: AvailableCreditActivity,
    private val fallbackUrl: String
) {
    fun openFallbackUrl(context: Context, fallbackLoadSuccess: Boolean) {
        // Nothing is opened unless url is non-null and the flag is true.
        if (url != null && fallbackLoadSuccess)
            activity.openUrlWithFallback(url, fallbackUrl)
    }
}
