/*
 * Puts a formatted fetching-file message into the activity's progress dialog, either through a
 * reassignable top-level extension lambda or through a function object.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.pdf.R

internal var showFetchingFileMessage: ToolbarActivity.(String) -> Unit = { path ->
    progressDialog?.setProgressMessageText(com.dorderio.core.base.getString(R.string.fetching_file_s, path))
}

object FetchingFileMessage : (ToolbarActivity, String) -> Unit {
    /**
     * Calls the member extension below, which shadows the top-level property of the same name
     * inside this object.
     */
    override fun invoke(p1: ToolbarActivity, p2: String) = p1.showFetchingFileMessage(p2)

    fun ToolbarActivity.showFetchingFileMessage(fileName: String) {
        progressDialog?.setProgressMessageText(formattedString(R.string.fetching_file_s, fileName))
    }
}
