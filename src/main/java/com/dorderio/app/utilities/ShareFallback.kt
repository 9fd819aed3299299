package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import com.dorderio.core.util.withFlagNewTask
import com.dorderio.pdf.R

/**
 * A suspending entry point that only delegates to openShareFallback.
 */
suspend fun Context.shareFallback() {
    openShareFallback()
}

/** Shares a link to the app through the system's share sheet, when no share target can be used. */
fun Context.openShareFallback() = startActivity(
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text_s_s, getString(R.string.app_name), packageName)), null).withFlagNewTask()
)
