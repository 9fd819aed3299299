/*
 * Supplies dialog contents as function objects. AddDialogFiller adds a positive button that runs
 * OpenVideoEditing and a cancel button whose handler, OnDialogDismissed, only dismisses the
 * dialog.
 */
package com.dorderio.app.fragments.library

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.pdf.R

/** Closes the dialog it is handed. */
internal object OnDialogDismissed : (android.content.DialogInterface) -> Unit {
    override fun invoke(d: android.content.DialogInterface) = d.dismiss()
}

internal class AddDialogFiller(private val videos: BrandKitVideos) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(d: AlertBuilder<out AlertDialog>) {
        d.positiveButton(R.string.get_dorderio_for_free, onClick = OpenVideoEditing(videos))
        d.cancelButton(OnDialogDismissed)
    }
}
