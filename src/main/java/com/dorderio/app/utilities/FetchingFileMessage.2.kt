package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.pdf.R

object FetchingFileMessage : (ToolbarActivity, String) -> Unit {
    override fun invoke(p1: ToolbarActivity, p2: String) = p1.showFetchingFileMessage(p2)

    fun ToolbarActivity.showFetchingFileMessage(fileName: String) {
        // Nothing is shown when the activity has no progress dialog.
        progressDialog?.setProgressMessageText(formattedString(R.string.fetching_file_s, fileName))
    }
}
