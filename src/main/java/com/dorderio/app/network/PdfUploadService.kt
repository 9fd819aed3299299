/*
 * Adapts the generic file upload service to PDFs. handleIntent reads a reupload flag from the
 * intent, resolves the file and hands it to a PDF task. handlePdf, which outside code enters
 * through handlePdfWithDefaults, checks that the file exists on the IO dispatcher and launches
 * uploadPdf in the service scope. uploadPdf uploads through uploadFile, saves the result with
 * saveUploadedPdf and only then calls the subclass's handleUploadedPdf. The reuploading field is
 * shared state: handleIntent sets it, uploadPdf can turn it on, and handleUri reads it to decide
 * whether cached copies are deleted.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.deleteCachedUri
import com.dorderio.app.utilities.getPdfFolder
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.runPdfTask
import com.dorderio.app.utilities.saveUploadedPdf
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getLong
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R
import java.io.File
import kotlinx.coroutines.withContext

abstract class PdfUploadService(
    userPrefsStatusKey: String,
    progressEvent: String,
    successEvent: String,
    failEvent: String
) : FileUploadService(userPrefsStatusKey, progressEvent, successEvent, failEvent) {
    companion object {
        /**
         * Intent extra key. uploadPdf writes it as true on reuploads, so a later handleIntent
         * given the same intent restores the flag.
         */
        const val REUPLOADING = "REUPLOADING"
    }

    /**
     * uploadPdf only ever sets this to true. It returns to false only when handleIntent reads an
     * intent without the extra.
     */
    internal var reuploading = false

    override val logUrl = false

    open val hardLimits = false

    protected open val handleOffline = false

    override val overwriteExistingFile = true

    override fun handleIntent(intent: Intent) {
        // The extra defaults to false when absent, so each intent without it clears any earlier
        // reupload state.
        reuploading = intent.getBooleanExtra(REUPLOADING, false)

        getUserPreferences().let { prefs ->
            uploadFileFromIntent(intent, prefs, setHandledPdfUriId = false) { file ->
                runPdfTask(IntentUploadCallback(intent, file, prefs, this))
            }
        }
    }

    internal open fun canHandlePath(path: String, intent: Intent) = true

    override fun handleUri(uri: String): Boolean {
        // A URI that was already handled has its cached copy deleted before normal handling,
        // except during a reupload, when the copy is kept.
        if (uri.isUriHandled && !reuploading) {
            uri.deleteCachedUri()
        }

        return super.handleUri(uri)
    }

    // Handles the URI without deleting its cached copy
    protected fun handleUriWithoutCleanup(uri: String): Boolean = super.handleUri(uri)

    protected abstract fun handleUploadedPdf(url: String, path: String, name: String, pageCount: Int, intent: Intent, retryIntent: Intent? = null)

    override val contentUriFolder: File
        get() = getPdfFolder()

    override val progressEventStatusHeading: String
        get() = uploadStatusHeading()

    open val failureTitleId = R.string.failed_to_process_s

    protected abstract val upgradeReason: String

    /**
     * knownPageCount comes from the argPageCount extra and becomes null when the extra is missing
     * or negative. For example, -1 gives null, and handleUploadedPdf then receives -1 again.
     */
    private suspend fun handlePdf(file: File?, path: String, password: String, name: String, url: String?, intent: Intent, prefs: SharedPreferences, existingProject: Project? = null, knownPageCount: Int? = intent.getIntExtra("argPageCount", -1).takeIf { it >= 0 }) {
        val uri = url ?: path
        val notificationId = NotificationService.notificationIdFor(uri)

        if (file != null) {
            // The existence check touches the file system, so it runs on the IO dispatcher.
            val missing = withContext(ioDispatcher) { !file.exists() }
            // The upload starts only when the file exists and the path is non-empty. Any other
            // case falls through to the failure notification below.
            if (!missing && path.isNotEmpty()) {
                serviceScope.launchSafely {
                    uploadPdf(intent, existingProject, file, path, flattened = false, forConversion = false, reuploadedUrl = url, prefs = prefs) { uploadedUrl ->
                        handleUploadedPdf(uploadedUrl, path, name, knownPageCount ?: -1, intent)
                    }
                }
                // Returning here skips the failure path. The upload runs in its own coroutine, so
                // handlePdf returns before the upload finishes.
                return
            }
        }

        // With hardLimits, the missing-file failure is also sent to analytics.
        if (hardLimits)
            Analytics.track("Edit PDF fail", mapOf("error" to "waiting_for_parser"))

        showUploadFailure(null, path, formatString(R.string.failed_to_upload_s, name), R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_OTHER)
    }

    protected suspend fun uploadPdf(
            intent: Intent,
            existingProject: Project?,
            file: File?,
            path: String,
            flattened: Boolean,
            forConversion: Boolean,
            reuploadedUrl: String? = null,
            prefs: SharedPreferences = getUserPreferences(),
            onSuccess: (url: String) -> Unit
    ) {
        // A previous URL marks this call as a reupload, on both the field and the intent, so the
        // state survives if the intent is handled again.
        if (reuploadedUrl != null) {
            reuploading = true
            intent.putExtra(REUPLOADING, true)
        }

        // The stored modification time is keyed by the old URL. A first upload passes 0 instead.
        val modified = if (reuploadedUrl == null) 0L else getLong(prefs, "prefsKeyPdfModified_$reuploadedUrl")

        // The annotated case labels the notification as processing rather than uploading.
        val isAnnotated = !hardLimits && hasAnnotator
        uploadFile(
                intent,
                file,
                "pdf",
                path,
                prefs,
                conversionMediaId = "pdf",
                parentMediaId = "pdf",
                actionParam = (if (isAnnotated) R.string.processing_s else R.string.uploading_s).let { nameRes ->
                    formatString(nameRes, file?.name ?: "")
                },
                reuploading = reuploading,
                onFail = { error ->
                    if (hardLimits)
                        Analytics.track("Edit PDF fail", mapOf("error" to error))
                }
        ) { url ->
            saveUploadedPdf(existingProject, url, path, modified, flattened, forConversion, reuploadedUrl, prefs)

            // onSuccess runs only after saveUploadedPdf has stored the upload.
            onSuccess(url)
        }
    }

    /** [handlePdf] for the steps outside this class. */
    internal suspend fun handlePdfWithDefaults(file: File?, path: String, password: String, name: String, url: String?, intent: Intent, prefs: SharedPreferences, existingProject: Project? = null, knownPageCount: Int? = intent.getIntExtra("argPageCount", -1).takeIf { it >= 0 }) =
        handlePdf(file, path, password, name, url, intent, prefs, existingProject, knownPageCount)

    fun handleUploadedPdfWithDefaults(url: String, path: String, name: String, pageCount: Int, intent: Intent) =
        handleUploadedPdf(url, path, name, pageCount, intent)

    fun showProgress(uri: String) = showProgress(uri, progressEventStatusHeading)

    fun notifyProgress(url: String, text: String, indeterminate: Boolean, showImmediately: Boolean) {
        // An immediate notification is posted as ongoing with progress 0. Otherwise the text goes
        // through showProgress.
        if (showImmediately) showProgressNotification(url, text, 0, indeterminate, ongoing = true)
        else showProgress(url, text)
    }

    fun dismissNotification(url: String) = clearNotification(url)

    fun notifyError(intent: Intent?, url: String, text: String, action: FileAction? = null) =
        showFailure(intent, url, text, action = action)

    /**
     * The title is passed as a finished string, while the body text is resolved from its resource
     * id.
     */
    fun notifyErrorWithTitle(intent: Intent?, url: String, title: String, textId: Int, action: FileAction? = null) =
        showFailure(intent, url, resourceString(textId), title, action)
}
