package com.dorderio.app.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import android.app.Activity
import com.dorderio.app.model.Project
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.removeKey
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.args
import com.dorderio.core.util.withMimeType
import com.dorderio.core.util.withRequestCode
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Convert screen (the tools' Convert files, the drawer's Convert): the files picked on the
 * device (PDFs, images, Word, PowerPoint or Illustrator files) become one PDF in the user's PDFs
 * (ConvertFilesOnEventMainThread); the state of the conversion shows below the button.
 */
class ConvertFiles : ScreenFragment() {
    override val screen = Screen.CONVERT_FILES
    override val layoutId: Int get() = R.layout.fragment_convert_files

    private val bSelectFiles by ViewProperty<View>(this, R.id.bSelectFiles)
    private val tvStatus by ViewProperty<TextView>(this, R.id.tvStatus)

    /** What the tools' Split and Merge ask of the picked files ("argAction"); none makes them one PDF, as Merge does. */
    val action: PdfConvertService.Action? get() = arguments?.getString("argAction")?.let { PdfConvertService.Action.valueOf(it) }

    /** The name of the PDF made of the picked files: the time it is made. */
    val outputName: String get() = "PDF " + SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(Date())

    override fun onCreateView(savedInstanceState: Bundle?) {
        bSelectFiles.setOnClickListener { selectFiles() }
    }

    /** Asks for the files to convert; they come back as "cmdFilesSelected" (a single one as "cmdFileSelected"). */
    private fun selectFiles() {
        toolbarActivity?.showDialogScreen(DialogScreen.FILE_PICKER.create().withMimeType("application/pdf").withRequestCode(hashCode()).apply {
            args.putBoolean("argMultiSelect", true)
            args.putStringArray(Intent.EXTRA_MIME_TYPES, ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray())
        })
    }

    /** Shows [status]'s message, or nothing when no conversion is reported. */
    @Suppress("UNUSED_PARAMETER")
    fun setStatus(status: ConversionStatus?, animate: Boolean) {
        tvStatus.isVisible = status != null
        tvStatus.text = status?.message
        // A finished conversion's action (FileAction) runs on a tap: open the made PDF, or ask for its password.
        val onTap: ((Activity) -> Unit)? = when (val action = status?.action) {
            FileAction.OPEN -> ConvertFilesOpenProject(status, this)
            FileAction.ENTER_PASSWORD, FileAction.REENTER_PASSWORD -> ConvertFilesOpenPassword(status, action)
            else -> null
        }
        tvStatus.setOnClickListener(onTap?.let { tap -> View.OnClickListener { activity?.let(tap) } })
    }

    /** Shows [status] as a conversion reports it; [notify] animates the change. */
    fun onConversionUpdate(status: ConversionStatus, notify: Boolean) = setStatus(status, notify)

    /** The project (cached) that a conversion's [source] names, or null. */
    suspend fun loadProject(source: String): Project? = withContext(backgroundDispatcher) { getCachedProject(source) }

    /** Converts [project]'s PDF by [action] in PdfConvertService; its state comes back as events. */
    fun startConversion(action: PdfConvertService.Action, project: Project) {
        val activity = activity ?: return
        ConvertFilesStartConversion(ConversionStatus("cmdPdfConvertProgress", project.localFilePath()).apply { actionName = action.name }, false)(activity)
    }

    /** Forgets [status]: the kept conversion status ("prefsKeyConvertStatus") goes and it is no longer shown. */
    @Suppress("UNUSED_PARAMETER")
    fun removeStatus(status: ConversionStatus) {
        getUserPreferences().removeKey("prefsKeyConvertStatus")
        setStatus(null, true)
    }

    override fun onEventMainThread(event: Event) {
        when (event.name) {
            // The state of a conversion, as the services and the merge report it; a success with no text of its own
            // leaves the finished status (its text and tap) shown
            "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail", "cmdFileDownloaded" ->
                (event.data as? ConversionStatus)?.takeUnless { event.name == "cmdPdfConvertSuccess" && it.message.isEmpty() }?.let { setStatus(it, true) }
            "cmdFilesSelected" -> if (event.code == hashCode())
                lifecycleScope.launch { ConvertFilesOnEventMainThread(event, this@ConvertFiles)(this) }
            "cmdFileSelected" -> if (event.code == hashCode())
                lifecycleScope.launch {
                    ConvertFilesOnEventMainThread(Event("cmdFilesSelected", data = listOf(event.data as Uri)), this@ConvertFiles)(this)
                }
        }
    }
}
