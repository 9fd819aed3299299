package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.pdf.R

/**
 * This is a var so callers can swap the handler. It does nothing while no progress dialog is
 * shown.
 */
internal var showFetchingFileMessage: ToolbarActivity.(String) -> Unit = { path ->
    progressDialog?.setProgressMessageText(com.dorderio.core.base.getString(R.string.fetching_file_s, path))
}
