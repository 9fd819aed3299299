package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import okhttp3.Call

/**
 * Setting heavyProcessing makes a later cancellation log "cancelled_download" rather than
 * "cancelled".
 */
internal fun showDownloadProgress(heavyProcessing: Ref.BooleanRef, andDo: (() -> Unit)?): ToolbarActivity.(call: Call) -> Unit = { call ->
    heavyProcessing.element = true

    // Show progress
    showProgressDialogWithTitle(R.string.downloading_file, R.string.this_may_take_a_while)
    // In case the user wants to abandon this operation
    progressDialog?.setOnDismissListener {
        // Dismissing the dialog aborts the HTTP call, then runs andDo if one was given.
        call.cancel()
        andDo?.invoke()
    }
}
