/*
 * Click listener that captures the export sheet's state when it is built. It forwards each click,
 * together with the clicked view, to DesignEditorExportSheet.handleClick. It holds no logic of its
 * own, so all click behaviour lives in handleClick.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.TextView
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.utilities.App
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * The two Ref.BooleanRef flags are mutable boxes. Writes made through them while handling a click
 * are seen by any other code holding the same references.
 */
class ExportSheetClickListener(
    val cancelledFlag: Ref.BooleanRef,
    val app: App,
    val activity: DesignEditorActivity,
    val downloadApp: App,
    val showExportFlag: Ref.BooleanRef,
    val downloadCallback: DownloadProjectService.DownloadCallback,
    val exportType: Int,
    val bottomSheet: BottomSheetDialog,
    val exportButton: TextView
) : View.OnClickListener {
    /**
     * Passes the constructor values in the order handleClick takes them, with the clicked view
     * last.
     */
    override fun onClick(v: View) {
        DesignEditorExportSheet.handleClick(
            cancelledFlag,
            app,
            activity,
            downloadApp,
            showExportFlag,
            downloadCallback,
            exportType,
            bottomSheet,
            exportButton,
            v
        )
    }
}
