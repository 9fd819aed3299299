package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.cacheProject
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.model.Project
import com.dorderio.core.util.alert
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import java.io.File
import kotlinx.coroutines.launch

// What the file-open and share screen (FileConversionActivity) asks of the app.

/** PDF import is part of the paid plan. */
val isPdfImportUnlocked: Boolean get() = isPdfUnlocked()

/** The PDF tools can be used on this device. */
val isPdfToolsAvailable: Boolean get() = canUsePdfTools()

/** The active workspace is in its trial. */
fun isInTrial(): Boolean = isCustomizationTrial()

/** Readies the PDF tools before a PDF's actions are offered. */
suspend fun awaitInitialization() = PDFBoxResourceLoader.init(Dorderio.app)

/** The text of the edit action offered for a PDF. */
fun pdfEditActionText(): Int = R.string.edit

/** The folder several shared files are read into. */
val Context.conversionCacheFolder: File get() = File(cacheDir, "conversion").also { it.mkdirs() }

/** Files the app [referrer] hands over may be read where they lie when it is trusted. */
fun Context.canReadExternalStorage(referrer: String): Boolean = isTrustedReferrer(referrer)

/** The folder files handed to the app are copied into. */
fun Context.fileCacheFolder(): File = File(cacheDir, "shared_files").also { it.mkdirs() }

/** Adds the shared PDFs and images ([files], with their original paths) to the user's PDFs; false when there is none. */
fun Context.importFiles(files: MutableMap<File, String>, via: String, userPrefs: SharedPreferences): Boolean {
    val pdfs = files.keys.filter { it.extension.equals("pdf", true) }
    pdfs.forEach { cacheProject(Project.createFromFile(it.path, userPrefs, it.name, it.path, files[it])) }
    val images = files.keys.filter { mimeTypeForExtension(it.extension).startsWith("image/") }
    images.forEach { image -> convertToPdfOffline(applicationContext, image, true) { pdf -> pdf?.let { cacheProject(Project.createFromFile(it.path, userPrefs, it.name, it.path, null)) } } }
    Analytics.track("Import files", mapOf("via" to via, "count" to pdfs.size + images.size))
    return pdfs.isNotEmpty() || images.isNotEmpty()
}

/** Offers the upgrade ([convert]: for converting): [onDismiss] when declined, [onContinue] to go on as a free user. */
fun Activity.promptUpgrade(convert: Boolean, onDismiss: () -> Unit, onContinue: () -> Unit) {
    alert(R.string.upgrade_for_faster_processing) {
        positiveButton(R.string.upgrade) { startActivity(newIntentForClass(UpgradeActivity::class.java, "argReason" to if (convert) "Convert" else "Import")) }
        negativeButton(R.string.continue_conversion) { onContinue() }
        onCancelled { onDismiss() }
    }.showSafely()
}

/** Runs [block] for a signed-in user (or a guest); asks the others to sign in first. */
fun Activity.requireSignIn(block: () -> Unit = {}) {
    if (isSignedIn || isGuestMode) block() else RedirectTarget.TAB.redirect(this, action = "cmdSignIn")
}

/** Readies the kept project [id] to open after a conversion changed its file: the lists showing it are told (cmdUpdateProject). */
fun prepareProject(id: String) = getCachedProject(id)?.let { cacheProject(it, notify = true) }

/** Opens a PDF [project] made from a handed-over file. */
fun Context.openPdfProject(project: Project, via: String?, isNewFile: Boolean = false, isTransient: Boolean = false, manual: Boolean = false, manage: Boolean = false) {
    if (!isTransient) cacheProject(project)
    openProject(project, via ?: "action_view")
}

/** Views [file] as it is in the viewer, without making a project of it. */
fun Activity.openExternalPdf(file: File, via: String?, canDelete: Boolean, originalPath: String?, finishAfter: Boolean = true) =
    openPdf(via ?: "action_view", file, canDelete, originalPath, true) { if (finishAfter) finish() }

/** Runs [onOnline] when the device is online; else says so ([notify]) and runs [onOffline]. */
fun runIfOnline(activity: Activity, notify: Boolean, onOffline: () -> Unit, onOnline: () -> Unit) {
    Dorderio.appScope().launch(kotlinx.coroutines.Dispatchers.Main) {
        if (activity.isNetworkAvailable()) onOnline()
        else {
            if (notify) activity.toast(R.string.no_internet_connection)
            onOffline()
        }
    }
}

/** Tells the user the file becomes a PDF in their PDFs, then [andDo]; [onCancel] when they decline. */
fun Activity.withDialog(onCancel: (() -> Unit)? = null, andDo: () -> Unit) {
    alert(R.string.convert_pdf) {
        positiveButton(android.R.string.ok) { andDo() }
        negativeButton(android.R.string.cancel) { onCancel?.invoke() }
        onCancelled { onCancel?.invoke() }
    }.showSafely()
}

/** Asks before an image is sent to the server to be converted, then [onConfirm]. */
fun Activity.confirmConversion(onConfirm: () -> Unit) = withDialog(andDo = onConfirm)

/** Offers converting the image ([retry]: on the device again) or [fallback] (the server). */
fun showConversionOptions(activity: Activity, cancelable: Boolean, retry: () -> Unit, fallback: () -> Unit) {
    activity.alert(R.string.convert_pdf) {
        setCancelable(cancelable)
        positiveButton(R.string.retry) { retry() }
        neutralButton(R.string.continue_conversion) { fallback() }
        onCancelled { activity.finish() }
    }.showSafely()
}

/** The shared [files] become PDF projects of the user's PDFs (see [importFiles]). */
@Suppress("RedundantSuspendModifier")
suspend fun com.dorderio.core.activity.ToolbarActivity.convertFilesToPdf(files: Map<File, String>, intentAction: String) {
    importFiles(files.toMutableMap(), intentAction, userPreferences)
}
