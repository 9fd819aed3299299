package com.dorderio.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.importFiles
import com.dorderio.app.utilities.openProject
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.dataUri
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.File

/**
 * Takes files opened in or shared with the app: an image becomes a PDF, a PDF is edited, viewed
 * or converted, other documents go to the conversion service, and several shared files are
 * imported together.
 */
class FileConversionActivity : FileHandlerActivity() {
    companion object {
        /** The file is being converted: the screen showing it takes over ([viewing]: the PDFs tab). */
        fun showConvertedFile(activity: FileConversionActivity, viewing: Boolean, finish: Boolean) {
            activity.refreshFiles(viewing)
            if (finish) activity.finish()
        }
    }

    override val readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE

    /** The path of the file the user chose an action for. */
    var currentPath: String? = null

    /** The list of actions shown for a PDF. */
    var dialog: AlertDialog? = null

    private val drawerItem = DrawerItem.CONVERT_FILES

    override fun handleFile() {
        val referrer = ActivityCompat.getReferrer(this)?.toString()?.removePrefix("android-app://") ?: "unknown"
        val viewing = intent.action == Intent.ACTION_VIEW
        val intentAction = if (viewing) "action_view" else "action_send"
        val uri = dataUri(intent)
        val type = intent.type ?: uri?.let { contentResolver.getType(it) }

        if (type?.startsWith("image/") == true && uri != null) {
            TrackFileOpenCallback(viewing, intentAction, referrer)(this, type.substringAfter('/'))
            ImageProvider.getLocalImageWithIntentOrThrow(intent, this, R.string.loading) { image ->
                FileInfoHandler(viewing, intentAction, referrer, this, uri, intent, drawerItem).handleFileInfo(image)
            }
        } else {
            lifecycleScope.launchCoroutine {
                FileConversionActivityHandleFile(
                    uri, intent.action == Intent.ACTION_SEND_MULTIPLE, intent, this@FileConversionActivity,
                    referrer, userPreferences, intentAction, viewing, drawerItem
                ).invokeSuspend()
            }
        }
    }

    /** Reads the shared [uris] into [out]; true when one was missing (the user has been told). */
    suspend fun handleFileMultiSelection(uris: List<Uri>, referrer: String, out: MutableMap<File, String>): Boolean =
        readFilesOrReportMissing(this, uris, referrer, out)

    /** The shared files go on to their import once chosen. */
    fun onFilesSelected(viewing: Boolean, files: MutableMap<File, String>, intentAction: String) =
        OpenFileAction(this, viewing, files, intentAction)()

    fun continueWithFiles(viewing: Boolean) = showConvertedFile(this, viewing, true)

    /** A document is with the conversion service: its progress shows in the notifications. */
    fun showProgress(viewing: Boolean, canMerge: Boolean) {
        toast(R.string.check_your_notifications_for_requested_download)
        showConvertedFile(this, viewing, true)
    }

    fun onPdfActionSelected(
        index: Int, file: File, userPrefs: SharedPreferences, inaccessibleExternalPath: String?, intentAction: String,
        intent: Intent, viewing: Boolean, drawerItem: DrawerItem?
    ) = FileConversionHandleFileLambda(
        kotlin.jvm.internal.Ref.BooleanRef(), this, file, userPrefs, inaccessibleExternalPath, intentAction, intent,
        viewing, drawerItem ?: this.drawerItem
    )(index)

    /** The screen listing the files the conversion makes: the PDFs tab when [viewing], else Convert. */
    fun refreshFiles(viewing: Boolean) {
        com.dorderio.app.utilities.RedirectTarget.TAB.redirect(this, if (viewing) "PDFS" else "CONVERT")
    }

    fun refreshState() = refreshFiles(intent.action == Intent.ACTION_VIEW)

    fun clearSelection() {
        currentPath = null
    }

    /** A shared file is about to be converted: the progress (shown since the start) stays until it is done. */
    fun prepareConversion(cancellable: Boolean, indeterminate: Boolean) {
        progressDialog?.setCancelable(cancellable)
    }

    /** Opens the PDF an image became as a PDF project, or shows the error when it could not be made. */
    fun convertPdfFile(viewing: Boolean, intentAction: String): (File?) -> Unit = { pdf ->
        progressDialog?.setOnDismissListener(null)
        hideProgress()
        if (pdf == null) toast(R.string.unsupported_file_format)
        else openProject(Project.createFromFile(pdf.path, userPreferences, pdf.name, pdf.path, null), intentAction)
        finish()
    }

    val fileConversionRetry: () -> Unit get() = { handleFile() }

    /** The image goes to the conversion service when it can't be converted here. */
    fun fileConversionFallback(intent: Intent, image: ImageProvider.Companion.PickedImage, viewing: Boolean): () -> Unit = {
        startService(Intent(this, com.dorderio.app.network.ConvertToPdfService::class.java)
            .putExtra("index", (if (image.isPng) com.dorderio.app.network.ConvertToPdfService.Format.PNG else com.dorderio.app.network.ConvertToPdfService.Format.JPG).ordinal)
            .setData(image.uri))
        onConversionQueued(viewing)
    }

    fun onConversionQueued(viewing: Boolean) = showConvertedFile(this, viewing, true)

    fun showProgressDialog(headingId: Int, messageId: Int) = showProgressDialogWithTitle(headingId, messageId)
}


/** Declining the dialog closes the screen. */
internal fun finishOnDecline(activity: FileConversionActivity): () -> Unit = FinishAction(activity)

/** Accepting it opens the file at [path] as a PDF project. */
internal fun openPdfProjectOnAccept(
    activity: FileConversionActivity, path: String, userPrefs: SharedPreferences, file: File,
    inaccessibleExternalPath: String?, intentAction: String?
): () -> Unit = { OpenProjectCallback(activity, path, userPrefs, file, inaccessibleExternalPath.orEmpty(), intentAction.orEmpty())(activity) }

/** Offline, the choice is undone. */
internal fun undoSelectionWhenOffline(madeSelection: kotlin.jvm.internal.Ref.BooleanRef, activity: FileConversionActivity): () -> Unit =
    ClearSelectionAction(madeSelection, activity)

/** Online, the PDF goes to the conversion service. */
internal fun startConversionWhenOnline(
    activity: FileConversionActivity, viewing: Boolean, action: com.dorderio.app.network.PdfConvertService.Action, file: File
): () -> Unit = StartConvertServiceAction(activity, viewing, action, file)

/** Converts the shared [files] (with their original paths) in this activity's scope. */
suspend fun com.dorderio.core.activity.ToolbarActivity.convertFiles(files: Map<File, String>, intentAction: String) =
    runPdfConversion(this, files, intentAction)
