package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks whether a project's pages open though their check failed (the app may be offline): true for
 * Open; false for Cancel, a cancelled dialog, or when no dialog can show.
 */
suspend fun Fragment.confirmOpenPages(): Boolean = suspendCancellableCoroutine { continuation ->
    val answer = { open: Boolean -> if (continuation.isActive) continuation.resume(open) }
    val dialog = alertCompat(R.string.you_may_be_offline) {
        positiveButton(R.string.open) { answer(true) }
        negativeButton(R.string.cancel) { answer(false) }
        onCancelled { answer(false) }
    }.showDialog()
    if (dialog == null) answer(false)
}
