/*
 * Opens a PDF handed to this activity, either in the project editor or in a raw PDF viewer. Once
 * the PDF tools are ready, a coroutine fetches config and then resolves the intent into a local
 * file on a background dispatcher. It routes that file by where the intent came from, whether an
 * annotator or converter exists, what importPdfAsProject returns and whether the user is signed
 * in. The progress dialog's dismiss listener is replaced at each stage, so dismissing it cancels
 * the download, deletes the copy, or only finishes the activity.
 */
package com.dorderio.app

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.test.pdfActions
import com.dorderio.core.base.edit
import com.dorderio.core.base.formattedResourceString
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.createListDialog
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.deleteFile
import com.dorderio.core.util.encodePath
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.launchCoroutine
import com.dorderio.app.utilities.ensurePdfToolsInitialized
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.openProject
import com.dorderio.app.utilities.pdfFileFromIntent
import com.dorderio.app.utilities.importPdfAsProject
import com.dorderio.app.utilities.isPdfAnnotatable
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.hasConverter
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isTrustedReferrer
import com.dorderio.app.utilities.loadProject
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext
import java.io.File

class PdfRedirectActivity : FileHandlerActivity() {

    /**
     * Storage permission and matching error message that this activity reports to
     * FileHandlerActivity.
     */
    override val readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE
    override val permissionErrorId: Int
        get() = R.string.s_needs_access_to_your_external_storage_for_you_to_edit_a_pdf
    override val layoutId: Int
        get() = R.layout.activity_container_no_toolbar

    override fun handleFile() {
        val referrer = ActivityCompat.getReferrer(this)?.toString()?.removePrefix("android-app://") ?: "unknown"
        Analytics.track("Open file", mapOf("via" to "action_view", "referrer" to referrer, "extension" to "PDF"))
        val userPrefs = getUserPreferences()

        // On failed initialization the user gets a toast and the progress is hidden, but the
        // activity is not finished here.
        ensurePdfToolsInitialized { initialized ->
            if (!initialized) {
                showToast(R.string.we_could_not_process_your_request_at_this_time)
                hideProgress()
            } else {
                this@PdfRedirectActivity.lifecycleScope.launchCoroutine {
                    // Suspends until the fetch returns, so the file is resolved only afterwards.
                    Dorderio.configRepository.fetch()
                    // Yields the local file (null when it could not be read) and an external path;
                    // originalFile and outputFile both come from pdfFileFromIntent.
                    val (file, inaccessibleExternalPath) = withContext(backgroundDispatcher) {
                        with(this@PdfRedirectActivity) {
                            fileFrom(
                                intent,
                                originalFile = pdfFileFromIntent(),
                                outputFile = pdfFileFromIntent(),
                                isFromThisApp = isTrustedReferrer(referrer),
                                allowParse = true,
                                onDownloading = {
                                    progressDialog?.setProgressMessageText(formattedResourceString(R.string.fetching_file_s, it))
                                }
                            ) { call ->
                                showProgressDialogWithTitle(R.string.this_may_take_a_while, R.string.downloading_file)
                                // While a download runs, dismissing the progress dialog cancels
                                // that call and closes the activity.
                                progressDialog?.setOnDismissListener {
                                    call.cancel()
                                    finish()
                                }
                            }
                        }
                    }

                    // If the activity stopped running during loading, the resolved copy is deleted
                    // and nothing is shown.
                    if(!isRunning()) {
                        if(file != null)
                            file.deleteFile()

                        return@launchCoroutine
                    }

                    if (file == null) {
                        toast(R.string.unable_to_read_selected_pdf)
                        finish()
                        return@launchCoroutine
                    }

                    // One key per local path: it stores the encoded external path, or removes any
                    // value left under the same key when there is none.
                    val prefKeyOriginalPath = "prefsKeyOriginalPathForPath_" + file.path
                    userPrefs.edit { inaccessibleExternalPath?.let { putString(prefKeyOriginalPath, encodePath(it)) } ?: remove(prefKeyOriginalPath) }
                    // From here, dismissing progress deletes the local copy and finishes, since no
                    // download remains to cancel.
                    progressDialog?.setOnDismissListener {
                        file.deleteFile()
                        finish()
                    }

                    // Only a URI whose authority is this app's fileprovider counts here, unlike
                    // the referrer check passed to fileFrom.
                    val isFromThisApp = intent?.data?.authority == "$packageName.fileprovider"

                    // Files from this app, or any file when there is no annotator, skip project
                    // import and can only reach the converter branch below.
                    if (!isFromThisApp && hasAnnotator) {
                        val fileName = file.name
                        val (project, trustedReferrer) = importPdfAsProject(fileName)

                        // A trusted, signed-in import with a project gets a chooser: index 0 opens
                        // the editor, index 1 the viewer.
                        if (trustedReferrer && isSignedIn && project != null) {
                            var madeSelection = false
                            // Both flags are set by the item handler and read by the dismiss
                            // listener installed below.
                            var deleteOnDismiss = true

                            val ld = createListDialog(
                                resourceString(R.string.select_an_option),
                                listOf(
                                    resourceString(R.string.edit),
                                    resourceString(if (isPdfAnnotatable) R.string.view_annotate_sign else R.string.view)
                                )
                            ) {
                                madeSelection = true

                                when (it) {
                                    0 -> {
                                        showProgressMessage(
                                            formattedResourceString(R.string.opening_pdf_project_named_s, project.title)
                                        )
                                        progressDialog?.setOnDismissListener { finish() }
                                        project.editImportedPdf(referrer)
                                    }
                                    1 -> {
                                        // Choosing the viewer keeps the file and opens it without
                                        // editing options.
                                        deleteOnDismiss = false
                                        file.viewRawPdf(false, inaccessibleExternalPath, false)
                                    }
                                }
                            }.showDialog()

                            // When no dialog comes back, progress is only hidden.
                            if (ld != null) {
                                val lv = ld.findViewById<View>(androidx.appcompat.R.id.select_dialog_listview)
                                // Hands the dialog's list view to pdfActions.actionList.
                                pdfActions.actionList.set(lv)
                                // The listener is cleared before hiding, so hideProgress cannot
                                // run the delete-and-finish handler set earlier.
                                progressDialog?.setOnDismissListener(null)
                                hideProgress()
                                // The viewer keeps the file; leaving without a choice closes the activity
                                ld.setOnDismissListener {
                                    if (deleteOnDismiss)
                                        file.deleteFile()

                                    if (!madeSelection)
                                        finish()
                                }
                            } else {
                                hideProgress()
                            }
                        } else if (trustedReferrer) {
                            if (project != null) {
                                project.editImportedPdf(referrer)
                            } else if (hasConverter()) {
                                file.viewRawPdf(false, inaccessibleExternalPath)
                            } else {
                                openProject(
                                    Project.createFromFile(
                                        file.path,
                                        userPrefs,
                                        file.name,
                                        file.path,
                                        inaccessibleExternalPath
                                    ),
                                    "action_view"
                                )
                            }
                        } else {
                            // Untrusted referrers always get the raw viewer with editing options.
                            file.viewRawPdf(false, inaccessibleExternalPath)
                        }
                    } else if (hasConverter()) {
                        progressDialog?.setProgressMessageText(resourceString(R.string.loading))
                        // canDelete is true only for files from this app's own fileprovider.
                        file.viewRawPdf(isFromThisApp, inaccessibleExternalPath)
                    }
                }
            }
        }
    }

    /**
     * Loads the project by id; if it loads and the activity is still running, it redirects to the
     * editor and hides progress once that finishes. Otherwise an error is shown only when
     * hideProgress returns true.
     */
    private fun Project.editImportedPdf(referrer: String) {
        Analytics.track("PDF editor shortcut", mapOf("referrer" to referrer))

        loadProject(projectId) {
            if(it != null && isRunning())
                RedirectTarget.OPEN_EDITOR.redirect(this@PdfRedirectActivity, projectId, project = it) { hideProgress() }
            else if(hideProgress())
                showError()
        }
    }

    /**
     * Opens the file through openPdf and finishes this activity in its callback; editing options
     * are shown unless the caller passes false.
     */
    private fun File.viewRawPdf(isFromThisApp: Boolean, originalPath: String? = null, showEditingOptions: Boolean = true) {
        openPdf(
            via = "action_view",
            sourceFile = this,
            canDelete = isFromThisApp,
            originalPath = originalPath,
            showEditingOptions = showEditingOptions
        ) { finish() }
    }
}
