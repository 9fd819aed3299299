package com.dorderio.app.widget

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * The dialog DialogScreen names for this screen: nothing else in the project says more about it, so it
 * is in its plainest form, an alert showing its title.
 */
class FileOpener : DialogScreenFragment() {
    override val layoutResId = R.layout.fragment_fallback
    override val titleResId = R.string.dialog_title_file_opener
    override val screenName = "File Opener"

    override fun restoreState(savedInstanceState: Bundle?) = Unit

    /** The alert's button closes it. */
    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok, FileOpenerClickListener())
    }

    companion object {
        /** A button of the dialog was tapped: the dialog closes. */
        @JvmStatic
        fun onDialogClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }
}
