package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.toolbarActivity
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import java.io.File

/**
 * Exports a PDF of My PDFs ("argProject": the id it is listed under) as it is. Export opens the system's save
 * screen (exportRawPdfStartActivity); once the user picked where, the PDF is written there and the screens hear
 * of it (exportRawPdfFinished). The alert stays open until then.
 */
class ExportRawPdf : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_message
    override val titleResId = R.string.dialog_title_export_raw_pdf
    override val screenName = "Export Raw Pdf"

    private val project: Project by lazy { Project.load(requireArguments().getString("argProject").orEmpty(), userPreferences) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.export, null)
        builder.setNegativeButton(android.R.string.cancel, null)
    }

    override fun onAlertShown(alert: AlertDialog) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            toolbarActivity?.exportRawPdfStartActivity(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(ExportFormat.PDF.mimeType).putExtra(Intent.EXTRA_TITLE, ExportFormat.PDF.nameWithExtension(project.title)))
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tvMessage)?.text = getString(R.string.export_s_as_it_is, project.title)
    }

    /** The save screen's answer ("cmdActivityResult" of request 9000): the place picked to write the PDF to. */
    fun onEventMainThread(event: Event) {
        val uri = (event.data as? Intent)?.data
        val activity = toolbarActivity
        if (event.command != "cmdActivityResult" || event.id != 9000 || event.number != Activity.RESULT_OK || uri == null || activity == null)
            return
        val pdf = File(project.localFilePath())
        val written = runCatching { activity.contentResolver.openOutputStream(uri)!!.use { out -> pdf.inputStream().use { it.copyTo(out) } } }
        if (written.isFailure) {
            activity.showErrorToast()
            return
        }
        activity.exportRawPdfFinished(uri.toString(), pdf, true)
        dismiss()
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }
}
