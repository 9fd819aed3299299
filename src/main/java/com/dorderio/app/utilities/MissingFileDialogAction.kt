/*
 * Builds an alert from three string resources and shows it, then calls the stored suspend callback
 * from the coroutine with null as its project.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope

/** Tells the user that the selected file is missing, then reports no project to [callback]. */
internal class MissingFileDialogAction(private val context: Context, private val callback: suspend (Project?) -> Unit) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // The first argument joins two strings with a blank line between them.
        context.alertCompat(stringOf(R.string.file_was_moved_removed_or_renamed) + "\n\n" +
                stringOf(R.string.please_upload_the_file_again), stringOf(R.string.the_selected_file_seems_to_be_missing)) {
            // The OK button's handler is empty, so any closing of the dialog is left to okButton
            // itself.
            okButton { }
        }.showDialog()

        callback(null)
    }
}
