/*
 * Turns a finished export download into what the user asked for. The data class holds the export
 * request, and execute runs it on the network dispatcher. There it can unzip the downloaded
 * archive into numbered files, or bundle several files into one zip. It then either shares the
 * result with another package or reports it through showDownloaded. The companion's helpers
 * register files with the system DownloadManager and remove them from it, and they are also used
 * on their own by add.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectFolder
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.canImportSharedImages
import com.dorderio.app.utilities.createShareIntent
import com.dorderio.app.utilities.keepDownloadedZips
import com.dorderio.app.utilities.mimeTypeForExtension
import com.dorderio.app.utilities.sendToWattpad
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.gson
import com.dorderio.core.base.privateFilesDir
import com.dorderio.core.base.string
import com.dorderio.core.util.asActivityIntent
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.launchWithContext
import com.dorderio.core.util.logException
import com.dorderio.core.util.networkDispatcher
import com.dorderio.core.util.reportException
import com.dorderio.core.util.toSafeFileName
import com.dorderio.core.util.toast
import com.dorderio.core.util.withContextOrNull
import com.dorderio.core.util.uiDispatcher
import com.dorderio.core.util.useSuspending
import com.dorderio.pdf.R
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

data class OnDownload(

    @field:KeepName
    val project: Project,
    @field:KeepName
    val pages: List<Int>? = null,
    /** Used for sharing the export after the download */
    @field:KeepName
    val shareToPackage: String?,
    @field:KeepName
    val format: Format,
    @field:KeepName
    val zip: Boolean = false,
    @field:KeepName
    val zipUnzip: Boolean = false,
    @field:KeepName
    val printOrder: PrintOrder? = null,
    @field:KeepName
    val setPassword: String? = null,
    @field:KeepName
    val secure: Boolean = false,
    @field:KeepName
    val customIntentAction: String? = null
) {
    companion object {
        /**
         * Reports a finished file to the rest of the app by sending exactly one Event. Which event
         * is sent depends on whether there is a print order, a project folder, or neither.
         */
        fun showDownloaded(
            context: Context,
            downloadId: Long?,
            url: String,
            path: String,
            paths: List<String> = listOf(path),
            name: String? = null,
            requestId: String? = null,
            sharing: Boolean = false,
            printOrder: PrintOrder? = null,
            project: Project? = null,
            pages: List<Int>? = null,
            projectFolder: ProjectFolder? = null
        ) {
            // Falls back to the URL when the request id looks like a link or a path
            val n = requestId?.takeUnless { it.isWebUrl || it.startsWith("file:") || '/' in it } ?: url

            Analytics.track("Downloaded file")

            // Zero is treated like null, so no removal happens. The removal runs asynchronously
            // and does not hold up the event below.
            if (downloadId != null && downloadId != 0L) {
                launchWithContext(context, true) {
                    removeDownload(this, downloadId)
                }
            }

            // The branches are checked in order. A print order wins over a folder, and the generic
            // notification is used only when neither is given.
            if (printOrder != null) {
                Event("cmdPrintPdfDownloaded", url, url = path, obj = printOrder).send()
            } else if (projectFolder != null) {
                // The folder is addressed as "type:id", for example "pdf:42" when type is pdf and
                // id is 42.
                RedirectTarget.OPEN_FOLDER.open(context, "${projectFolder.type}:${projectFolder.id}")
                Event("cmdFileDownloaded", n).send()
            } else {
                val text = string(
                    if (sharing) {
                        R.string.processing
                    } else {
                        // The short "finished" text is used when no download id was given and the
                        // URL is not a web link, as for a file made locally. Any web URL, or any
                        // download id, gives "download complete".
                        if (downloadId == null && !url.isWebUrl)
                            R.string.finished
                        else
                            R.string.download_complete
                    }
                ) + "\n" + (name ?: File(path).name)

                // Every path is carried in the status as a JSON array, for example
                // ["/a/x_1.png","/a/x_2.png"], so the receiver gets all the files, not just the
                // one named in the text.
                val pathsJson = gson.toJson(paths, object : TypeToken<List<String>>() {}.type)

                val notification = ConversionStatus(
                    "cmdFileDownloaded",
                    n,
                    0,
                    100,
                    false,
                    !sharing,
                    text,
                    if (sharing) null else FileAction.OPEN,
                    pathsJson
                )

                Event("cmdFileDownloaded", number = 0, obj = notification, project = null).send()
            }
        }

        val downloadManagerMutex = Mutex()
        val nameAndExtensionRegex by lazy { Regex(".+?\\.[a-zA-Z]+") }

        suspend fun addCompletedDownload(
            downloadManager: DownloadManager,
            file: File,
            title: String = file.name,
            description: String = formattedString(R.string.s_download, string(R.string.app_name_full)),
            mimeType: String = mimeTypeForExtension(file.extension)
        ): Long? = withContextOrNull(backgroundDispatcher) {
            // Registers an already existing file with the system downloads list. The arguments
            // mean media-scannable, the file's current length, and show a completion notification.
            // The returned value is the new download id.
            downloadManager.addCompletedDownload(
                title,
                description,
                true,
                mimeType,
                file.path,
                file.length(),
                true
            )
        }

        suspend fun addCompletedDownload(
            context: Context,
            file: File,
            title: String = file.name,
            description: String = formattedString(R.string.s_download, string(R.string.app_name_full)),
            mimeType: String = mimeTypeForExtension(file.extension)
        ): Long? = addCompletedDownload(
            context.downloadManager,
            file,
            title,
            description,
            mimeType
        )

        /**
         * The download [downloadId] of [url] has landed at [path]: the URL is kept for the path and
         * the app is told, as for a file made here (the download stays in the download manager).
         */
        fun add(context: Context, downloadId: Long, url: String, path: String) {
            // The source URL is stored per path. For example, path /d/a.pdf is saved under the key
            // "prefsKeyUrlForPath_/d/a.pdf".
            com.dorderio.app.utilities.userPrefs.edit().putString("prefsKeyUrlForPath_$path", url).apply()
            // A null download id is passed, so showDownloaded does not remove the entry that was
            // just registered.
            showDownloaded(context, null, url, path)
        }

        /**
         * Returns the number of downloads removed by DownloadManager.remove.
         */
        suspend fun removeDownload(context: Context, downloadId: Long): Int? = withContextOrNull(backgroundDispatcher) {
            context.downloadManager.remove(downloadId)
        }
    }

    suspend fun execute(
        context: Context,
        url: String,
        path: String,
        requestId: String,
        userPrefs: SharedPreferences = com.dorderio.app.utilities.userPrefs,
        paths: List<String>? = null,
        downloadId: Long? = null
    ) {
        // The block produces Unit from either share or showDownloaded. Only a null result from
        // withContextOrNull leads to the request key being removed below.
        val result = withContextOrNull(networkDispatcher) {
            // Unzipping takes priority. Otherwise an explicit list of paths is used, falling back
            // to the single downloaded path.
            val downloadedPaths = if (zipUnzip) context.unzip(path, downloadId) else paths ?: listOf(path)
            // Bundling only happens for two or more files. A single file is passed on unchanged
            // even when zip is set.
            val resultPaths = if (zip && downloadedPaths.size > 1) listOf(context.zip(downloadedPaths)) else downloadedPaths

            if (shareToPackage != null) {
                context.share(url, resultPaths)
            } else {
                showDownloaded(
                    context,
                    downloadId,
                    url,
                    resultPaths.firstOrNull() ?: path,
                    resultPaths,
                    requestId = requestId,
                    printOrder = printOrder,
                    project = project,
                    pages = pages
                )
            }
        }

        if (result != null)
            return

        // The download couldn't be handled, so the pending request is dropped
        withContext(networkDispatcher) {
            userPrefs.edit().remove(requestId).apply()
        }
    }

    /**
     * Shares the result files with shareToPackage. It copies them into private per-format folders
     * and exposes them through the app's FileProvider with read permission granted.
     */
    private suspend fun Context.share(
        url: String,
        paths: List<String>
    ) {
        // These two package names are handed the URL, not the files.
        if (shareToPackage == App.WATTPAD.packageName || shareToPackage == App.WATTPAD_BETA.packageName) {
            reportException(Exception("Sharing URL to Wattpad after download, shouldn't happen"))
            sendToWattpad(if (shareToPackage == App.WATTPAD.packageName) App.WATTPAD else App.WATTPAD_BETA, url)
        } else {
            // A single JPG or PNG shared back to this app is opened directly with ACTION_SEND on
            // its raw path, and the copy-and-grant step below is skipped.
            if (canImportSharedImages && shareToPackage == App.THIS.packageName && !zip && paths.size == 1 && (format == Format.JPG || format == Format.PNG)) {
                withContext(uiDispatcher) {
                    startActivity(Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_STREAM, paths.first().toUri())
                    }.asActivityIntent())
                }

                return
            }

            val docsAsUris = paths.mapNotNull { path ->
                val localFile = File(path)
                // Files go to shared_pdfs, shared_videos or shared_images depending on the format.
                // Each of these is created on demand.
                val privatePath = File(privateFilesDir, "shared_${when (format) {
                    Format.PDF -> "pdfs"
                    Format.MP4 -> "videos"
                    else -> "images"
                }}")

                privatePath.mkdirs()

                val name = when (shareToPackage) {
                    // For this one target, a timestamp makes the name unique. removeSuffix drops a
                    // trailing dot when there is no extension: "scan" becomes "scan_1700.", which
                    // then becomes "scan_1700".
                    App.GOOGLE_PLUS.packageName -> (localFile.nameWithoutExtension + "_${System.currentTimeMillis()}." + localFile.extension).removeSuffix(".")
                    else -> localFile.name
                }

                val privateFile = File(privatePath, name)

                // Kotlin's copyTo throws if the target exists and overwrite is not set, so an
                // older copy with the same name is deleted first.
                if (privateFile.exists())
                    privateFile.delete()

                localFile.copyTo(privateFile)

                FileProvider.getUriForFile(
                    this,
                    packageName + ".fileprovider",
                    privateFile
                ).also { systemShareUri ->
                    grantUriPermission(
                        shareToPackage,
                        systemShareUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }

            withContext(uiDispatcher) {
                try {
                    // This custom action takes only the first URI, with the app id added as an
                    // extra. Every other action goes through createShareIntent with all the URIs.
                    val shareIntent: Intent = if (customIntentAction == "com.facebook.reels.SHARE_TO_REEL") {
                        Intent(customIntentAction)
                            .setDataAndType(docsAsUris.firstOrNull(), format.mimeType)
                            .putExtra("com.facebook.platform.extra.APPLICATION_ID", string(R.string.facebook_app_id))
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } else {
                        createShareIntent(
                            project,
                            docsAsUris,
                            shareToPackage,
                            if (zip && paths.singleOrNull()?.endsWith(".zip", ignoreCase = true) == true) "application/zip" else format.mimeType
                        )
                    }

                    startActivity(shareIntent.asActivityIntent())
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine still stops. Any other error, such
                    // as no app being able to handle the intent, becomes a log entry and a toast.
                    if (e is CancellationException)
                        throw e

                    logException(6, e)
                    toast(R.string.you_dont_have_any_apps_capable_of_opening_this_type_of_file)
                }

            }
        }
    }

    /**
     * Extracts every file entry of the downloaded zip next to it, using names built from the
     * project title. It returns the extracted paths in entry order.
     */
    private suspend fun Context.unzip(path: String, downloadId: Long?): List<String> {
        val paths = mutableListOf<String>()
        val zipFile = File(path)
        val isMultiPage = project.isMultiPage
        val pages = pages
        val regex = Regex(".+?\\.[a-zA-Z]+")
        // The title's extension is stripped only when the whole title matches name-dot-letters.
        // "Report.pdf" becomes "Report", while "v1.2" is kept whole.
        val name = (if (regex.matches(project.title)) project.title.substringBeforeLast('.') else project.title).toSafeFileName()

        ZipInputStream(FileInputStream(zipFile)).useSuspending { zipIn ->
            var zipEntry = zipIn.nextEntry
            var index = 0

            while (zipEntry != null) {
                if (!zipEntry.isDirectory) {
                    // Only the entry's own file name is used, so entries can't point outside the download folder
                    val entryName = File(zipEntry.name).name
                    // An entry without a letters-only extension takes the export format's name,
                    // for example "png".
                    val extension = if (regex.matches(entryName)) entryName.substringAfterLast('.') else format.name.lowercase()
                    // Page numbers are 1-based. With pages [4, 7], the second entry becomes page
                    // 8. Without pages, it becomes page 2.
                    val page = pages?.getOrNull(index)?.let { it + 1 } ?: (index + 1)
                    // A single-page project's first file gets no suffix: "Report.png", then
                    // "Report_2.png". Multi-page projects always get "_page".
                    val fileName = if (isMultiPage || index > 0) "${name}_$page.$extension" else "$name.$extension"
                    val extractedFile = File(zipFile.parentFile, fileName)

                    FileOutputStream(extractedFile).use { out ->
                        zipIn.copyTo(out)
                        paths += extractedFile.path
                    }

                    // Directories do not advance the index, so page numbers follow file entries
                    // only.
                    index++
                }

                zipEntry = zipIn.nextEntry
            }
        }

        // When nothing was extracted, the zip and its download entry are left in place.
        if (paths.isEmpty()) {
            return paths
        }

        if (keepDownloadedZips) {
            return paths
        }

        // Once the files are out, the archive is no longer needed, so its download entry and the
        // zip file itself are removed unless the setting keeps them.
        downloadId?.let { id -> removeDownload(this, id) }
        zipFile.delete()
        return paths
    }

    /**
     * Packs the given files into one archive named after the project title and returns its file
     * path. Entries are flat, named by each file's own name.
     */
    private suspend fun Context.zip(paths: List<String>): String {
        val title = project.title
        val nameWithExtension = (if (nameAndExtensionRegex.matches(title)) project.title.substringBeforeLast('.') else project.title).toSafeFileName()
        // createOutputFile may also return a content URI. When it does, the archive is written
        // through the content resolver instead of directly to the file.
        val (outFile, systemZipUri) = format.createOutputFile(this, nameWithExtension, isZip = true)

        val stream: OutputStream = if (systemZipUri != null) {
            contentResolver?.openOutputStream(systemZipUri) ?: return ""
        } else {
            FileOutputStream(outFile)
        }

        ZipOutputStream(stream).useSuspending { out ->
            paths.forEach { filename ->
                val zipEntry = ZipEntry(File(filename).name)
                out.putNextEntry(zipEntry)

                File(filename).inputStream().use { input ->
                    input.copyTo(out)
                }

                out.closeEntry()
            }
        }

        // The zip is registered in the downloads list only when it is not about to be shared.
        if (shareToPackage == null)
            addCompletedDownload(
                this,
                outFile,
                description = formattedString(R.string.export_as_s, format.name),
                mimeType = "application/zip"
            )

        return outFile.path
    }
}
