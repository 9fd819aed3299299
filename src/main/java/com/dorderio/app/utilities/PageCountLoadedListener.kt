package com.dorderio.app.utilities

import android.net.Uri
import com.dorderio.core.activity.ToolbarActivity

class PageCountLoadedListener(
    private val activity: ToolbarActivity,
    private val onSchedule: () -> Unit,
    private val pathOrUrl: String,
    private val uri: Uri,
    private val pageCount: Int?,
    private val folderId: Long?
) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        // Results that arrive after the activity stops running are ignored.
        if (activity.isRunning()) {
            // A null page count means loading failed. Progress is hidden and an error is shown
            // instead of importing.
            if (it != null)
                importPdfFile(
                    onSchedule,
                    activity,
                    pathOrUrl,
                    uri,
                    pageCount,
                    folderId
                )
            else {
                activity.hideProgress()

                activity.showError()
            }
        }
    }
}
