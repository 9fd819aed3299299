/*
 * Intent callback that sets the saving-error flag and passes andShare as the export-flow flag.
 */
package com.dorderio.app.activity.main

import android.content.Intent

private class ProjectsSavingErrorExtras(andShare: Boolean) : (Intent) -> Unit {
    private val andShare = andShare

    override fun invoke(intent: Intent) {
        intent
            .putExtra("argSavingErrorFlow", true)
            .putExtra("argExportFlow", andShare)
    }
}
