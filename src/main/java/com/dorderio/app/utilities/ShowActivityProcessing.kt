/*
 * Shows the activity's progress indicator labelled with the processing text.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R

/**
 * Displays a progress.
 */
private suspend fun ToolbarActivity.showProcessing() {
    // The string resource is resolved to text before showProgress receives it.
    showProgress(getString(R.string.processing))
}
