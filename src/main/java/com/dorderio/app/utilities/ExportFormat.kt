package com.dorderio.app.utilities

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/** The file types a PDF or design is exported, split or converted to, with their file extension. */
enum class ExportFormat(val extension: String, val mimeType: String) {
    PDF("pdf", "application/pdf"),
    SMALL_PDF("pdf", "application/pdf"),
    JPG("jpg", "image/jpeg"),
    PNG("png", "image/png"),
    DOC("doc", "application/msword"),
    MP4("mp4", "video/mp4");

    /** The format's name as the server's render takes it. */
    val key: String get() = extension

    /** Whether one file of this format holds several pages (image formats hold one). */
    val supportsMultiplePages: Boolean get() = this != JPG && this != PNG

    /** The render quality asked for by default ("high" doubles the pixel size). */
    val quality: String get() = "normal"

    /** The quality of the high-quality switch. */
    val highQuality: String get() = "high"

    /** The quality of a file sent straight to an app, without the format dialog. */
    val quickQuality: String get() = "low"

    val isImage: Boolean get() = this == JPG || this == PNG

    /** An export to it makes a file per page, which the server sends zipped. */
    val isMultiPage: Boolean get() = isImage

    /** The format's name as analytics and the user see it. */
    val label: String get() = extension.uppercase()

    /** A design can be shared to another app as this format (not the shrunk PDF, nor a video). */
    val canShare: Boolean get() = this != SMALL_PDF && this != MP4

    /** The PDF server's export endpoint for this format. */
    val endpoint: String get() = when (this) { JPG, PNG -> "pdftoimage"; SMALL_PDF -> "compresspdf"; else -> "exportpdf" }

    /** The image type the server renders pages as. */
    val imageType: String get() = extension

    /** The download request key of an export of [url] to this format. */
    fun downloadKey(url: String): String = "${name}_$url"

    /** [name] with this format's extension. */
    fun nameWithExtension(name: String): String = "${name.substringBeforeLast(".$extension")}.$extension"

    /** The file name of an export named [name]: a zip when [zip]. */
    fun fileName(name: String, zip: Boolean): String = if (zip) "${name.substringBeforeLast('.')}.zip" else nameWithExtension(name)

    /**
     * A new file named after the export (a zip when isZip) in the app's downloads folder; the
     * second value is a content URI to write to instead, when the file lives behind one (none here).
     */
    fun createOutputFile(context: Context, name: String, isZip: Boolean = false): Pair<File, Uri?> {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        dir.mkdirs()
        return File(dir, "$name.${if (isZip) "zip" else extension}") to null
    }

    /** A new file named [name] of this format in [dir] (the downloads folder when null), with no content URI. */
    fun createFile(context: Context, name: String, dir: File?, forSharing: Boolean = false): Pair<File, Uri?> =
        if (dir == null) createOutputFile(context, name) else File(dir.also { it.mkdirs() }, "$name.$extension") to null
}
