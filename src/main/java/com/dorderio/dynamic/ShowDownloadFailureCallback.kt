package com.dorderio.dynamic

import android.content.Context
import com.dorderio.pdf.R
import com.dorderio.app.model.Project
import com.dorderio.core.util.alertCompat
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.getString
import com.dorderio.core.util.showDialog
import com.dorderio.app.utilities.DownloadRetryAction
import kotlin.jvm.internal.Ref

class ShowDownloadFailureCallback(
        private val project: Project,
        private val callback: (Project?) -> Unit
) {
    /**
     * Without an activity no dialog is shown, and the caller just gets null.
     */
    fun showDownloadFailure(ctx: Context) {
        val retrying = Ref.BooleanRef()
        if (ctx.findActivity() != null) {
            (ctx.alertCompat(getString(R.string.file_was_moved_removed_or_renamed) + "\n\n" + getString(R.string.to_fix_this_please_download_a_copy_from_the_server), getString(R.string.unable_to_read_selected_pdf)) {
                positiveButton(R.string.download) {
                    // Sets retrying before the download, so the dismiss listener does not also report null.
                    DownloadRetryAction(retrying, ctx, project, this) { p -> callback(p) }.onRetry(it)
                }
                negativeButton(android.R.string.cancel) { }
            }).showDialog()?.setOnDismissListener {
                // a retry reports through its own callback
                if (!retrying.element)
                    callback(null)
            }
        } else
            callback(null)
    }
}
