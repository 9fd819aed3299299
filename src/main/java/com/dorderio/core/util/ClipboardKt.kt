/*
 * Copies text to the clipboard, or hands the first clipboard item that matches a regex to a
 * callback. The clipboard work runs in a coroutine launched on scope with backgroundContext, and
 * toasts and callbacks switch to mainContext. Both copy wrappers lead into
 * copyToClipboardWithLabel: one first resolves a string-resource label, the other passes a null
 * label. Errors other than cancellation go to report and then to copyFailed or pasteFailed.
 */
package com.dorderio.core.util

import android.content.ClipData
import android.content.Context
import androidx.annotation.StringRes
import com.dorderio.core.base.stringRes
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Context.copyToClipboardWithLabelRes(text: String, @StringRes labelRes: Int, successMessageId: Int, errorMessageId: Int, callback: (suspend (Boolean) -> Unit)? = null) =
        copyToClipboardWithLabel(text, stringRes(labelRes), successMessageId, errorMessageId, callback)

fun Context.copyToClipboard(text: String, successMessageId: Int, errorMessageId: Int = com.dorderio.pdf.R.string.error, callback: (suspend (Boolean) -> Unit)? = null) =
        copyToClipboardWithLabel(text, null, successMessageId, errorMessageId, callback)

fun Context.copyToClipboardWithLabel(text: String, label: String?, successMessageId: Int, errorMessageId: Int, callback: (suspend (Boolean) -> Unit)? = null) {
    scope.launch(backgroundContext) {
        try {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text))
            withContext(mainContext) {
                toast(successMessageId)
                callback?.invoke(true)
            }
        } catch (t: Throwable) {
            // Rethrowing is needed because coroutine cancellation uses this exception type on the
            // JVM. Catching it here would run the failure path after the job was already
            // cancelled.
            if (t is CancellationException)
                throw t
            else
                report(6, t)
            withContext(mainContext) {
                copyFailed(errorMessageId, callback)
            }
        }
    }
}

fun Context.pasteFirstClipboardMatch(pattern: Pattern, errorMessageId: Int = 0, callback: suspend (String) -> Unit) {
    scope.launch(backgroundContext) {
        try {
            val clipboardManager = clipboardManager

            if (clipboardManager.hasPrimaryClip()) {
                // Items are checked lazily in index order, and the search stops at the first
                // non-null text that matches the whole pattern. For example, "abc123" fails the
                // pattern "\\d+".
                clipboardManager.primaryClip?.let { clipData ->
                    (0..<clipData.itemCount).asSequence().map { i ->
                        clipData.clipItemText(i)
                    }.find { clipText ->
                        clipText != null && pattern.matcher(clipText).matches()
                    }
                }?.let { match ->
                    withContext(mainContext) {
                        callback(match)
                    }
                    // Returning here skips the failure path below. That path runs when there is no
                    // clip, no item matches, or an exception was reported.
                    return@launch
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e
            else
                report(6, e)
        }

        // Reached when there is no matching clip or reading the clipboard failed
        withContext(mainContext) {
            pasteFailed(errorMessageId, callback)
        }
    }
}
