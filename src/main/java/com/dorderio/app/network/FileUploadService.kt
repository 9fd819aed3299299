/*
 * Resolves the file an intent refers to and uploads it through uploadFileToS3, showing fetch,
 * progress and failure notifications from FileNotificationService. handleIntent runs getFile and
 * hands the resolved File to upload, whose onSuccess hides the notification and sends the success
 * event. Shared preferences hold the state both halves share: the uploaded url for each path, the
 * local file for each url, the upload name for each url and the source path of each copied uri. A
 * later upload of the same path reuses the stored url unless forced or the stored link answers
 * 403. Work goes on only while cancel for the notification key returns false.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.pingForExistingLink
import com.dorderio.app.utilities.uploadFileToS3
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.filesDirectory
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.getString
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.dataUri
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.normalizePath
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.runOnUiThread
import com.dorderio.core.util.stringToUri
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext
import okhttp3.Call
import java.io.File
import java.net.HttpURLConnection

/**
 * A service that uploads files handed over through intents and shows notifications about the progress.
 */
open class FileUploadService(
    userPrefsStatusKey: String? = null,
    progressEvent: String? = "cmdFileUploadProgress",
    successEvent: String? = "cmdFileUploaded",
    failEvent: String? = "cmdFileUploadFail"
) : FileNotificationService(userPrefsStatusKey, progressEvent, successEvent, failEvent) {
    companion object {
        /**
         * Intent extra key whose value is used as both the upload type and the target folder.
         */
        const val FILE_TYPE = "file_type"
    }

    /**
     * Passed to uploadFileToS3 unchanged; subclasses can override it.
     */
    open val logUrl = true
    /**
     * Passed to fileFrom as overwriteExisting when a uri is copied into contentUriFolder.
     */
    open val overwriteExistingFile = false

    /**
     * With the extra file_type set to "pdf", the upload type and folder are both "pdf". Without
     * it, the type is null and the folder is "files".
     */
    override fun handleIntent(intent: Intent) {
        intent.getFile { file ->
            val fileType = intent.getStringExtra(FILE_TYPE)
            val folder = fileType ?: "files"
            upload(intent, file, fileType, folder = folder, onSuccess = { url ->
                hideNotification(url, true)

                if (successEvent != null) {
                    runOnUiThread {
                        // upload calls onSuccess only after its first branch has ruled out a null
                        // file, so file is non-null here.
                        Event(successEvent!!, url, name = file!!.name, extras = intent.extras).send()
                    }
                }
            })
        }
    }

    override val progressHeading: String
        get() = stringRes(R.string.uploading)

    override val progressEventStatusHeading: String
        get() = stringRes(R.string.processing)

    /**
     * Destination for copies of content uris. getFile reads it on backgroundDispatcher because
     * building it touches the files directory.
     */
    open val contentUriFolder: File
        get() = File(filesDirectory(), "temp_content_uri_folder")

    /**
     * Sources are tried in order: a local copy previously recorded for the url item, the item as
     * an existing local path, then a copy of the data uri or, when download is true, of the url.
     * The callback gets null when none applies and is never called if the copy was canceled.
     */
    fun Intent.getFile(
        userPrefs: SharedPreferences = userPreferences,
        download: Boolean = false,
        callback: suspend (File?) -> Unit
    ) {
        val item = getStringExtra("item")
        // An empty "item" extra counts as absent.
        val path = item?.let { nullIfEmpty(it) }
        val isUrl = path != null && path.isHttpUrl()

        launchInScope(scope) {
            // upload writes this key on completion, so an item url that was already uploaded maps
            // back to its local file.
            val pdfUrlFile =
                if (!isUrl || !userPrefs.contains("prefsKeyPdfFilePathForUrl_$path"))
                    null
                else
                    File(userPrefs.getString("prefsKeyPdfFilePathForUrl_$path"))
            val uri = dataUri(this@getFile)

            if (pdfUrlFile != null && withContext(backgroundDispatcher) { pdfUrlFile.exists() }) {
                // A previously downloaded copy of the url
                callback(pdfUrlFile)
            } else if (path != null && withContext(ioDispatcher()) { File(path).exists() }) {
                // The item is a local file path
                callback(File(path))
            } else if (uri == null && (!download || !isUrl)) {
                // There is no data uri, and either download is off or the item is not a url, so
                // nothing can be fetched.
                callback(null)
            } else {
                // The uri path wins. When download is on, an http url item with no data uri falls
                // back to the url itself.
                val originalPath = nullIfEmpty(uri?.path) ?: if (download && isUrl) path else null

                if (originalPath == null) {
                    callback(null)
                } else {
                    // The notification is keyed by the item when present, else by originalPath.
                    // Cancel checks later in this method use the same key.
                    val notificationBuilder = showProgressNotification(
                        path ?: originalPath,
                        formattedString(R.string.fetching_file_s, File(originalPath).name),
                        0,
                        true,
                        ongoing = true
                    )
                    val contentUriFolder = withContext(backgroundDispatcher) { this@FileUploadService.contentUriFolder }

                    // Passed as onDownload only when download is true, so uri copies never switch
                    // to the downloading text.
                    val showDownloading: FileUploadService.(Call) -> Unit = {
                        showProgressNotification(path ?: originalPath, stringRes(R.string.downloading_file), 0, true, ongoing = true, update = true, notification = notificationBuilder)
                    }

                    // When downloading a url item, the url is the source, which can override a
                    // data uri.
                    val source = (if (download && isUrl) path?.let { stringToUri(it) } else null) ?: uri

                    // fileFrom yields the local copy and the path it came from; onProgress updates
                    // the same notification with the text fileFrom supplies.
                    val (uriCopyFile, sourcePath) = this@FileUploadService.fileFrom(this@getFile, source, contentUriFolder, overwriteExisting = overwriteExistingFile, onProgress = {
                        showProgressNotification(path ?: originalPath, formattedString(R.string.fetching_file_s, it), 0, true, ongoing = true, update = true, notification = notificationBuilder)
                    }, onDownload = if (download) showDownloading else null)

                    if (!cancel(path ?: originalPath)) {
                        // Runs only when the file came from the data uri rather than the item. It
                        // records the normalized source path, or removes a stale entry when
                        // fileFrom reports none.
                        if (originalPath != path) {
                            val key = "prefsKeyOriginalPathForPath_$originalPath"
                            val editor = userPrefs.edit()
                            (if (sourcePath != null) editor.putString(key, normalizePath(sourcePath)) else editor.remove(key)).apply()
                        }

                        callback(uriCopyFile)
                    }
                }
            }
        }
    }

    /**
     * Calls exactly one of onSuccess or onFailure per outcome. A cancel prevents both, and so does
     * a missing file when onFailure is null.
     */
    suspend fun upload(
        intent: Intent,
        file: File?,
        type: String?,
        path: String = file?.path ?: "",
        prefs: SharedPreferences = userPreferences,
        name: String = file?.name ?: "",
        confirmedExtension: String? = null,
        folder: String = "files",
        progressText: String = formattedString(R.string.uploading_s, name),
        force: Boolean = false,
        onFailure: ((String) -> Unit)? = null,
        onSuccess: (String) -> Unit
    ) {
        // Clears any earlier notification for this path before new progress or failure is shown.
        clearNotification(path)

        ErrorReporter.log("About to upload $path")

        // force skips the stored url entirely, and an empty stored value counts as none.
        val originalUploadUrl = if (force) null else prefs.getString("prefsKeyUrlForPath_$path", null)?.takeIf { it.isNotEmpty() }?.let {
            // A 403 from the ping makes both keys for the stored link be forgotten, so this call
            // uploads again.
            if (pingForExistingLink(it, action = "$type upload ping").second == HttpURLConnection.HTTP_FORBIDDEN) {
                // Forget the stored link so that the file gets uploaded again
                prefs.removeKey("prefsKeyUrlForPath_$path")
                prefs.removeKey("prefsKeyLastReuploadForUrl_$it")
                null
            } else {
                it
            }
        }

        if (!cancel(path)) when {
            // This check comes first, so a missing file fails even when a url is already stored
            // for its path.
            file == null || withContext(ioDispatcher()) { !file.exists() } -> {
                ErrorReporter.log("File is missing")
                toast(R.string.the_selected_file_seems_to_be_missing)
                onFailure?.invoke("file_inaccessible")
                showFailure(null, path)
            }
            originalUploadUrl != null -> {
                ErrorReporter.log("Already uploaded")
                // The stored url is reread from preferences and handed over without any upload.
                onSuccess(prefs.getString("prefsKeyUrlForPath_$path"))
            }
            else -> {
                val uploadNotification = showProgressNotification(path, progressText, 0, true, ongoing = true)
                // Starting at -1 lets the first report of 0% still update the notification.
                var lastPercentage = -1

                // A progress of 0.456 gives 45, and repeats of 45 are skipped. The lambda's result
                // tells the uploader to continue, false once a cancel is requested for path.
                scope.uploadFileToS3(file, type, folder, logUrl, confirmedExtension, progress = { progress: Float ->
                    val percent = (progress * 100).toInt()
                    if (percent != lastPercentage) {
                        showProgressNotification(path, progressText, percent, animate = false, ongoing = true, update = true, notification = uploadNotification)
                        lastPercentage = percent
                    }

                    !isCancelRequestFor(path)
                }) { step, url, _, _ ->
                    when (step) {
                        FileUpload.COMPLETED -> {
                            if (!cancel(path)) {
                                val editor = prefs.edit()

                                // The name for the url is stored only when at least one event is
                                // configured.
                                if (progressEvent != null || successEvent != null || failEvent != null) {
                                    editor.putString("prefsKeyNameForUrl_$url", name)
                                }
                                // An existing local path for the url is kept rather than replaced.
                                if (!prefs.contains("prefsKeyPdfFilePathForUrl_$url")) {
                                    editor.putString("prefsKeyPdfFilePathForUrl_$url", path)
                                }

                                // This lets the next upload of the same path reuse the url.
                                editor.putString("prefsKeyUrlForPath_$path", url)

                                editor.apply()

                                clearNotification(path)
                                onSuccess(url)
                            }
                        }
                        FileUpload.FAILED -> {
                            onFailure?.invoke("upload_failed")
                            showFailure(intent, path)
                        }
                        // A canceled upload reports neither success nor failure.
                        FileUpload.CANCELED -> {
                            cancel(path)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /** Marks the content [uri] as the one the last upload handled; false when it already was. */
    open fun handleUri(uri: String): Boolean {
        val handled = uri.isUriHandled
        // The handled state is read before this write, so the result reflects calls made earlier.
        userPreferences.edit().putString("prefsKeyHandledPdfUriId", uri).apply()
        return !handled
    }

    /** The intent's file (see [getFile]) for [callback]; [setHandledPdfUriId] marks its content uri as handled first. */
    fun uploadFileFromIntent(intent: Intent, prefs: SharedPreferences, setHandledPdfUriId: Boolean = true, callback: suspend (File?) -> Unit) {
        if (setHandledPdfUriId) intent.dataString?.let { handleUri(it) }
        // download keeps its default of false, so url items are not fetched here.
        intent.getFile(prefs, callback = callback)
    }

    /** [upload] to the [parentMediaId] folder, as a [conversionMediaId] file, again when [reuploading]; [actionParam] is the progress text. */
    suspend fun uploadFile(
        intent: Intent,
        file: File?,
        type: String?,
        path: String,
        prefs: SharedPreferences,
        conversionMediaId: String?,
        parentMediaId: String,
        actionParam: String,
        reuploading: Boolean,
        onFail: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) = upload(intent, file, type, path, prefs, confirmedExtension = conversionMediaId, folder = parentMediaId,
        progressText = actionParam, force = reuploading, onFailure = onFail, onSuccess = onSuccess)

    /** The upload of [path] failed: [title] with the reason [textId], and the [action] that helps. */
    fun showUploadFailure(intent: Intent?, path: String, title: String, textId: Int, action: FileAction) =
        showFailure(intent, path, stringRes(textId), title, action)
}
