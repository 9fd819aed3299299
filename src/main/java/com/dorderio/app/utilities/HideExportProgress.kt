package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

/**
 * Hiding export progress is done by showing the done state.
 */
internal val hideExportProgress = fun ToolbarActivity.() {
    showExportDone()
}

/** The export is over: its progress goes and the user is told it finished. */
fun ToolbarActivity.showExportDone() {
    hideProgress()
    com.dorderio.core.util.toast(this, com.dorderio.pdf.R.string.finished)
}
