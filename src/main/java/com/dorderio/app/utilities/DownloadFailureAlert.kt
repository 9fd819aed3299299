/*
 * Configures a two-button alert: the positive button, labelled with the download string, sets the
 * shared retrying flag to true, and the negative button only lets the dialog close.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.negativeButton
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class DownloadFailureAlert(
    val retrying: Ref.BooleanRef,
    val context: Context,
    val project: Project,
    val callback: suspend (Project?) -> Unit
) {
    inner class RetryDownloadClick(val alertCompat: AlertBuilder<AlertDialog>) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            // The flag is a Ref.BooleanRef supplied by the caller, so this write is visible to
            // whoever holds the same reference.
            retrying.element = true
        }
    }

    fun configureAlert(alertCompat: AlertBuilder<AlertDialog>) {
        alertCompat.positiveButton(
            R.string.download,
            RetryDownloadClick(alertCompat)
        )
        alertCompat.negativeButton(DialogClick())
    }
}
