package com.dorderio.dynamic

import android.content.Context
import com.dorderio.pdf.R
import com.dorderio.app.model.Project
import com.dorderio.core.util.alertCompat
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.getString
import com.dorderio.core.util.showDialog

class ShowDownloadFailureCallback(
        private val project: Project,
        private val callback: (Project?) -> Unit
) {
    /**
     * Without an activity no dialog is shown, and the caller just gets null.
     */
    fun showDownloadFailure(ctx: Context) {
        var retrying = false
        if (ctx.findActivity() != null) {
            (ctx.alertCompat(getString(R.string.file_was_moved_removed_or_renamed) + "\n\n" + getString(R.string.to_fix_this_please_download_a_copy_from_the_server), getString(R.string.unable_to_read_selected_pdf)) {
                positiveButton(R.string.download) {
                    // Set before fillPages so the dismiss listener does not also report null.
                    retrying = true
                    fillPages(ctx, project, true, callback)
                }
                negativeButton(android.R.string.cancel) { }
            }).showDialog()?.setOnDismissListener {
                // a retry reports through its own callback
                if (!retrying)
                    callback(null)
            }
        } else
            callback(null)
    }
}
