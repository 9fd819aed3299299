package com.dorderio.app.fragments.tour

import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.toast
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode
import com.dorderio.core.view.Button
import com.dorderio.pdf.R

/**
 * An import button of the PDF tour: asks for a file of [format] (a PDF when null), which comes back
 * to the tour as "cmdFileSelected" and is then opened or converted. A [restricted] format (one the
 * plan doesn't cover) is not asked for.
 */
internal class ImportButtonClickListener(
    private val restricted: Boolean,
    private val tour: PdfTour,
    private val format: ConvertToPdfService.Format?,
    private val button: Button
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (restricted) {
            tour.toast(formattedString(R.string.converting_s_files_needs_pro, format.toString()))
            return
        }

        tour.selectedFormat = format
        tour.pendingViewId = button.id
        PdfTour.logRequestFileEvent(format)

        tour.toolbarActivity?.showDialogScreen(
            DialogScreen.FILE_PICKER.create().withMimeType(format?.mimeType ?: "application/pdf").withRequestCode(tour.hashCode())
        )
    }
}
