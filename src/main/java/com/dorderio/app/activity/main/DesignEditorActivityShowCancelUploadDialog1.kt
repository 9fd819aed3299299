package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.core.util.logDebug
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.AlertBuilder

/**
 * cancelled is shared with the caller, which can read the choice afterwards.
 */
internal fun DesignEditorActivity.setUpCancelUploadDialog(
    it: AlertBuilder<*>,
    cancelled: Ref.BooleanRef,
    deletingIds: Array<String>,
    onCancel: () -> Unit
) {
    it.d(R.string.wait, NO_OP_WAIT)

    it.i(android.R.string.cancel) { _ ->
        cancelled.element = true
        logDebug("${pendingIds.joinToString()}: Cancel or wait? Chose cancel")
        Event("cmdPhotoUploadCancel").send(0L)
        // Ids already being deleted are dropped first, so they are neither reselected nor deleted
        // again.
        pendingIds -= deletingIds
        // Captured before the list is cleared, so the web view can still select it.
        val selected = pendingIds.firstOrNull()
        if (selected != null)
            hasSelection = true
        pendingIds.forEach { deleteUpload(it) }
        if (selected != null) webView?.callJs("select", selected)
        pendingIds.clear()
        setPageLoading(false)
        updateUploadUi()
        onCancel()
    }
}
