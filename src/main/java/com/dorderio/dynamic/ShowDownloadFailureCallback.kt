package com.dorderio.dynamic

import android.content.Context
import com.dorderio.pdf.R
import com.studio.app.model.Project
import com.studio.core.base.ColorUtils
import com.studio.core.util.AppLog
import s.a.a.a.a.g_2

class ShowDownloadFailureCallback(
        private val project: Project,
        private val callback: (Project?) -> Unit
) {
    /**
     * Without an activity no dialog is shown, and the caller just gets null.
     */
    fun showDownloadFailure(ctx: Context) {
        var retrying = false
        if (ColorUtils.findActivity(ctx) != null) {
            AppLog.show(AppLog.alertMessage(ctx, ColorUtils.getString(R.string.file_was_moved_removed_or_renamed) + "\n\n" + ColorUtils.getString(R.string.to_fix_this_please_download_a_copy_from_the_server), ColorUtils.getString(R.string.unable_to_read_selected_pdf)) {
                (it as g_2).c(R.string.download) {
                    // Set before fillPages so the dismiss listener does not also report null.
                    retrying = true
                    AppLog.fillPages(ctx, project, true, callback)
                }
                it.a(android.R.string.cancel) { }
            })?.setOnDismissListener {
                // a retry reports through its own callback
                if (!retrying)
                    callback(null)
            }
        } else
            callback(null)
    }
}
