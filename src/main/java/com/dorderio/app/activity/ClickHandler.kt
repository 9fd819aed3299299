package com.dorderio.app.activity

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.tour.PdfTour
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.util.args
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode

/**
 * A click the screens hand on by number. 24: the PDF tour's import button asks for a document of any
 * supported format, which comes back to the tour as "cmdFileSelected".
 */
class ClickHandler(private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action != 24) return
        val tour = FragmentManager.findFragment<Fragment>(v) as? PdfTour ?: return
        tour.selectedFormat = null
        tour.pendingViewId = v.id
        PdfTour.logRequestFileEvent(null)

        tour.toolbarActivity?.showDialogScreen(
            DialogScreen.FILE_PICKER.create().withMimeType("application/pdf").withRequestCode(tour.hashCode()).apply {
                args.putStringArray("android.intent.extra.MIME_TYPES", (listOf("application/pdf") + ConvertToPdfService.Format.values().map { it.mimeType }).toTypedArray())
            }
        )
    }
}
