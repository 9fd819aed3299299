package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

/**
 * Hiding export progress is done by showing the done state.
 */
internal val hideExportProgress = fun ToolbarActivity.() {
    showExportDone()
}
