package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.OpenableColumns
import androidx.core.app.ActivityCompat
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import com.dorderio.app.model.getCachedProject
import com.dorderio.core.util.dataUri
import com.dorderio.core.util.newIntentForClass
import java.io.File

/** The PDF app's viewer can annotate and sign: the bundled annotator is there. */
val isPdfAnnotatable: Boolean
    get() = hasAnnotator

/** The local copy that a PDF handed over by the activity's intent is kept as, named as the sender names it. */
fun Activity.pdfFileFromIntent(): File {
    val uri = dataUri(intent)
    val name = uri?.let {
        runCatching {
            contentResolver.query(it, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        }.getOrNull() ?: it.lastPathSegment?.substringAfterLast('/')
    }?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "document.pdf"
    return File(pdfCacheDir, if (name.endsWith(".pdf", true)) name else "$name.pdf")
}

/** A referrer is trusted when it names an app installed on this device (this app included). */
fun Context.isTrustedReferrer(referrer: String): Boolean =
    referrer == packageName || try {
        packageManager.getPackageInfo(referrer, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

/**
 * The project that the PDF [fileName] handed to this activity was opened as before (cached under
 * its local copy's path), or null, and whether the app that handed it over is trusted.
 */
fun Activity.importPdfAsProject(fileName: String): Pair<Project?, Boolean> {
    val referrer = ActivityCompat.getReferrer(this)?.toString()?.removePrefix("android-app://") ?: "unknown"
    return getCachedProject(File(pdfCacheDir, fileName).path) to isTrustedReferrer(referrer)
}

/** Hands the project with [projectId] (the cached one) to [onLoaded], null when there is none. */
fun loadProject(projectId: String, onLoaded: (Project?) -> Unit) = onLoaded(getCachedProject(projectId))

/** Opens a PDF [project] in the viewer. */
fun Context.openProject(project: Project, via: String) {
    Analytics.track("Open project", mapOf("via" to via))
    startActivity(newIntentForClass(ViewerActivity::class.java, "argProject" to project.toJsonString(), "via" to via))
}

/**
 * Opens [sourceFile] in the viewer ([showEditingOptions] offers editing there); the viewer may
 * delete the file when done if [canDelete]. [onOpened] runs once it is started.
 */
fun Activity.openPdf(
    via: String,
    sourceFile: File,
    canDelete: Boolean,
    originalPath: String?,
    showEditingOptions: Boolean,
    onOpened: () -> Unit
) {
    val project = Project.createFromFile(sourceFile.path, userPreferences, sourceFile.name, sourceFile.path, originalPath)
    Analytics.track("View PDF", mapOf("via" to via))
    startActivity(
        newIntentForClass(
            ViewerActivity::class.java,
            "argProject" to project.toJsonString(),
            "argSkipEditingOptions" to !showEditingOptions,
            "argCanDelete" to canDelete
        )
    )
    onOpened()
}
