package com.dorderio.app.activity.main

import android.view.View
import android.widget.TextView
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * The design editor's export sheet: a row per format, each saving the design in it (or sending it to
 * another app). A picture for an app that takes a size of its own is offered a resize first.
 */
object DesignEditorExportSheet {
    /** The formats the sheet offers, with their rows. */
    val rows = linkedMapOf(Format.PDF to R.id.tvExportPdf, Format.JPG to R.id.tvExportJpg, Format.PNG to R.id.tvExportPng)

    /**
     * A row's tap ([v]): exports as the [exportType]th format (all pages of a PDF, the current page of a
     * picture), saved when [app] is [downloadApp], else shared to [app]; [showExportFlag] is set once
     * the user chose to go on without resizing; [cancelledFlag] stays set while nothing was exported.
     */
    fun handleClick(
        cancelledFlag: Ref.BooleanRef,
        app: App,
        activity: DesignEditorActivity,
        downloadApp: App,
        showExportFlag: Ref.BooleanRef,
        downloadCallback: DownloadProjectService.DownloadCallback,
        exportType: Int,
        bottomSheet: BottomSheetDialog,
        exportButton: TextView,
        v: View
    ) {
        if (!v.isEnabled) return
        val project = activity.project ?: return
        val format = Format.values()[exportType]
        val page = activity.currentPage
        val size = if (app != downloadApp && !format.supportsMultiplePages) DownloadProjectService.predefinedSize(app) else null
        val current = project.pages.getOrNull(page - 1)
        if (size != null && current != null && !showExportFlag.element && (current.width.toFloat() != size.width || current.height.toFloat() != size.height)) {
            activity.alertCompat(activity.getString(R.string.export_size_differs_s, app.title)) {
                activity.setUpExportResizeDialog(this, showExportFlag, exportButton, bottomSheet, size, page)
            }.showDialog()
            return
        }
        cancelledFlag.element = false
        exportButton.isEnabled = false
        val pages = if (format.supportsMultiplePages) project.pages.indices.toList() else listOf(page - 1)
        downloadCallback.download(format, pages, format.quality, if (app == downloadApp) "" else app.packageName)
        bottomSheet.dismissSafely()
    }
}

/** Opens the export sheet, whose rows save the design or send it to [app]'s app. */
fun DesignEditorActivity.showExportBottomSheet(app: App = App.THIS) {
    val sheet = BottomSheetDialog(this)
    val view = layoutInflater.inflate(R.layout.sheet_design_export, null)
    sheet.setContentView(view)
    val cancelled = Ref.BooleanRef().apply { element = true }
    val overrideSize = Ref.BooleanRef()
    val callback = DownloadProjectService.DownloadCallback { format, pages, quality, shareTo -> export(format, pages, quality, shareTo) }
    DesignEditorExportSheet.rows.forEach { (format, id) ->
        val row = view.findViewById<TextView>(id)
        row.setOnClickListener(ExportSheetClickListener(cancelled, app, this, App.THIS, overrideSize, callback, format.ordinal, sheet, row))
    }
    sheet.show()
}
