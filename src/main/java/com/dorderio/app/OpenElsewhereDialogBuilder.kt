/*
 * Sets up the open-elsewhere part of an alert dialog. Below Android 10 it adds a button that opens
 * the URL, and on every version it sets an empty dismiss handler.
 */
package com.dorderio.app

import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onDismiss
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class OpenElsewhereDialogBuilder(
    private val finishOnDismiss: Ref.BooleanRef,
    private val activity: RedirectActivity,
    private val url: String
) {
    fun buildOpenElsewhereDialog(alert: AlertBuilder<out AlertDialog>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alert.positiveButton(
                R.string.open_elsewhere,
                onClick = OpenUrlOnDismiss(finishOnDismiss, activity, url)::openUrlOnDismiss
            )
            alert.onDismiss { }
        } else {
            // From Android 10 on, no open elsewhere button is offered
            alert.onDismiss { }
        }
    }
}
