package com.dorderio.app.fragments.tour

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.network.addFolder
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * A screen from which the user opens a file for PDF editing or converts one to PDF (the tools
 * home and the PDF tour): it asks for the file, opens or converts what comes back in
 * "cmdFileSelected", and follows the import and conversion running in the background.
 *
 * Interfaces hold no state, so the implementing fragment keeps the flags below.
 */
interface PdfEditingEntryPoint {
    /** Where the user came from, for analytics. */
    val via: String

    val viaName: String get() = via
    val viaSource: String get() = via

    /** A file is being imported for editing rather than opened. */
    val isImporting: Boolean get() = requestingPdfForEditing

    /** The chosen file is a PDF (no format to convert from). */
    fun isPdfDocument(): Boolean = scheduledFormat == null

    /** Whether this screen itself is the entry shown to a new user (it then starts the import at once). */
    val isEntryPointEnabled: Boolean

    /** The fragment that is this entry point. */
    val hostFragment: ScreenFragment

    val toolbarActivity: ToolbarActivity?

    /** The format the next chosen file is converted from, or null for a PDF. */
    var scheduledFormat: ConvertToPdfService.Format?

    val type: ConvertToPdfService.Format? get() = scheduledFormat

    /** The view whose click asked for a file, clicked again once a permission is granted. */
    var clickedViewId: Int?
    var requestFileOnResume: Boolean
    var requestingPdfForEditing: Boolean
    var requestingAnyFile: Boolean
    val editingSessionId: Long?

    val isCreateFlow: Boolean get() = hostFragment.arguments?.getBoolean("argCreateFlow") == true

    /** The folder new projects go in, if the screen was opened from one. */
    val folderId: Long? get() = hostFragment.arguments?.getLong("argFolderId", -1L)?.takeIf { it >= 0 }

    /** While the screen is not shown, stored import statuses are not followed. */
    fun isPollingPaused(): Boolean = !hostFragment.isResumed

    /** How long the polling of stored statuses waits between passes. */
    object PdfPollDelay {
        fun millis() = 1000L
    }

    /** Shows the picker for any supported file, or for a PDF to edit while [requestingPdfForEditing]. */
    fun requestFile() {
        hostFragment.lifecycleScope.launch {
            RequestFileForCoroutine(this@PdfEditingEntryPoint, false, true, null, null, requestingPdfForEditing)
        }
    }

    fun requestFileForFormat(format: ConvertToPdfService.Format) {
        hostFragment.lifecycleScope.launch {
            RequestFileForCoroutine(this@PdfEditingEntryPoint, format.mimeType.startsWith("image/"), false, format, null, false)
        }
    }

    /**
     * Asks for a file that is converted from [format] (a PDF when null) once chosen; [then] runs
     * first. [id] is the view that asked, clicked again if a permission has to be granted.
     */
    fun requestConvertedFile(id: Int, format: ConvertToPdfService.Format?, then: () -> Unit) {
        clickedViewId = id
        scheduledFormat = format
        then()
        PdfEditingEntryPointShowFormat(format, this).invoke()
    }

    fun requestPdfFromView(baseView: View, format: ConvertToPdfService.Format?, then: () -> Unit) =
        requestConvertedFile(baseView.id, format, then)

    /**
     * Sets the format the next file is converted from. With [requestFileOnUnableToConvert], the
     * picker is shown again on resume when the conversion could not start now.
     */
    fun handleConvertedFormat(format: ConvertToPdfService.Format?, eventOnCompletion: Boolean, target: String?, requestFileOnUnableToConvert: Boolean) {
        scheduledFormat = format
        if (hostFragment.isResumed)
            PdfEditingEntryPointShowFormat(format, this).invoke()
        else if (requestFileOnUnableToConvert)
            requestFileOnResume = true
    }

    /** Asks for a PDF (or any supported file) to import for editing. */
    fun startPdfImport(cancellable: Boolean) {
        requestingPdfForEditing = true
        requestingAnyFile = !cancellable
        scheduledFormat = null
        requestFile()
    }

    /** Applies [securityAction] to [project]: protecting asks for a password first. */
    fun checkSecurityAction(securityAction: SecurityAction, project: Project, action: (() -> Unit)?) {
        when (securityAction) {
            SecurityAction.PROTECT -> hostFragment.showEditTextDialogResources(
                R.string.protect_with_password, R.string.activities_password,
                inputTypeFlags = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                onSubmit = PdfPasswordHandler(project, this, action)
            )
            SecurityAction.REDACT -> action?.invoke()
        }
    }

    fun setProjectPassword(project: Project, password: String) {
        project.password = password
        Event("cmdProjectUpdated", project).post()
    }

    /** Checks whether the PDF editor can run now, and tells [onPdfEditingToggled]. */
    fun refreshPdfEditingState() = onPdfEditingToggled(hostFragment.activity != null)

    fun onPdfEditingToggled(ready: Boolean) {
        if (ready) onPdfEditingReady()
    }

    /** A file asked for before the editor was ready is asked for now. */
    fun onPdfEditingReady() {
        if (requestFileOnResume && hostFragment.isResumed) {
            requestFileOnResume = false
            requestFile()
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        requestFileOnResume = savedInstanceState.getBoolean("requestFileOnResume")
        requestingPdfForEditing = savedInstanceState.getBoolean("requestingPdfForEditing")
        requestingAnyFile = savedInstanceState.getBoolean("requestingAnyFile")
        clickedViewId = savedInstanceState.getInt("clickedViewId", View.NO_ID).takeIf { it != View.NO_ID }
        scheduledFormat = savedInstanceState.getInt("scheduledFormat", -1).takeIf { it >= 0 }?.let { ConvertToPdfService.Format.values()[it] }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("requestFileOnResume", requestFileOnResume)
        outState.putBoolean("requestingPdfForEditing", requestingPdfForEditing)
        outState.putBoolean("requestingAnyFile", requestingAnyFile)
        outState.putInt("clickedViewId", clickedViewId ?: View.NO_ID)
        outState.putInt("scheduledFormat", scheduledFormat?.ordinal ?: -1)
    }

    /** Asks again for a file asked for before, and follows the stored import and conversion. */
    fun onResume() {
        if (requestFileOnResume) {
            requestFileOnResume = false
            requestFile()
        }
        hostFragment.lifecycleScope.launch { pollPdfNotifications() }
    }

    /** Once the storage permission is granted, the view that asked for a file is clicked again. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            clickedViewId?.let { id ->
                clickedViewId = null
                hostFragment.view?.findViewById<View>(id)?.callOnClick()
            }
    }

    /** A file chosen in the picker this screen showed (its request code is this screen's hash). */
    fun onEventMainThread(event: Event) {
        if (event.name == "cmdFileSelected" && event.recipientHash == hashCode()) {
            val ready = hostFragment.activity != null
            PdfEditingEntryPointOnFileChosen(event, this).invoke(ready)
            requestingPdfForEditing = false
            requestingAnyFile = false
        } else if (event.name == "cmdExecuteAction" && event.id == hashCode() && event.data == CreateFlow.ADD_FOLDER)
            addFolder()
    }

    /**
     * "Add folder" of the create flow's file picker: the folder named is made inside the current one
     * ([folderId]), and the files picked from here on go into it.
     */
    fun addFolder() {
        toolbarActivity?.showEditTextDialog(R.string.new_folder, R.string.folder_name) { name ->
            if (name.isBlank()) R.string.add_name else {
                hostFragment.lifecycleScope.launch {
                    val folder = Dorderio.repository.addFolder(name.trim(), folderId ?: 0L, "root")
                    if (folder != null) {
                        hostFragment.arguments = (hostFragment.arguments ?: Bundle()).apply { putLong("argFolderId", folder.id) }
                        Event("cmdRefreshProjects").post()
                    } else
                        toolbarActivity?.showError()
                }
                null
            }
        }
    }
}

/** The activity (showing the app's dialogs) and fragment of the entry point, for the steps that run outside it. */
val PdfEditingEntryPoint.activity: ToolbarActivity? get() = toolbarActivity
val PdfEditingEntryPoint.fragment: Fragment? get() = hostFragment
