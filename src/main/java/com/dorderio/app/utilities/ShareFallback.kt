package com.dorderio.app.utilities

import android.content.Context

/**
 * A suspending entry point that only delegates to openShareFallback.
 */
suspend fun Context.shareFallback() {
    openShareFallback()
}
