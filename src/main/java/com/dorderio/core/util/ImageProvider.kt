package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import com.dorderio.core.base.string
import java.io.File
import java.io.FileOutputStream

/**
 * Picks images from the gallery (ACTION_GET_CONTENT) or the camera (ACTION_IMAGE_CAPTURE) and turns
 * the result into a file in the app's files folder.
 */
class ImageProvider {
    companion object {
        /** The gallery's images collection; a result naming it is handled as a capture result. */
        val contentUri: Uri get() = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        class ImageResult(val uri: Uri, val file: File)

        class PickedImage(val uri: Uri, val isPng: Boolean)

        fun galleryIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)

        fun cameraIntent(): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        fun chooserIntent(titleId: Int): Intent = Intent.createChooser(galleryIntent(), string(titleId))

        private fun imagesFolder(context: Context) = File(context.filesDir, "images").apply { mkdirs() }

        /** The name the content gives for itself, else the uri's last segment, else a timestamp. */
        private fun nameOf(context: Context, uri: Uri): String =
            (if (uri.scheme == "content")
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            else null)
                ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }
                ?: "image_${System.currentTimeMillis()}.jpg"

        /** Copies the picked content into the app's images folder; null when it can't be read. */
        suspend fun fromUri(uri: Uri, context: Context): ImageResult? {
            val file = File(imagesFolder(context), nameOf(context, uri))
            val doc = if (uri.scheme == "content") DocumentFile.fromSingleUri(context, uri) else null
            return try {
                context.contentResolver.openInputStream(uri).copyInputToFileUsing(file, uri, doc)
                ImageResult(Uri.fromFile(file), file)
            } catch (e: Exception) {
                ErrorReporter.warn(e)
                null
            }
        }

        /** A camera result without an output file carries its picture as the "data" bitmap. */
        fun fromIntent(activity: Activity, intent: Intent?): ImageResult? {
            @Suppress("DEPRECATION")
            val bitmap = intent?.extras?.get("data") as? Bitmap ?: return null
            val file = File(imagesFolder(activity), "camera_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            return ImageResult(Uri.fromFile(file), file)
        }

        /**
         * Hands [callback] the image when the intent names a local file; null when it names other
         * content, which the caller copies. An intent naming nothing throws.
         */
        fun getLocalImageWithIntentOrThrow(intent: Intent, activity: Activity, titleId: Int, callback: (PickedImage?) -> Unit) {
            @Suppress("DEPRECATION")
            val uri = intent.data ?: intent.getParcelableExtra(Intent.EXTRA_STREAM)
                ?: throw IllegalArgumentException(activity.getString(titleId) + ": no image in " + intent)
            val path = uri.path
            callback(
                if (uri.scheme == "file" && path != null && File(path).isFile)
                    PickedImage(uri, path.endsWith(".png", true) || intent.type == "image/png")
                else null
            )
        }
    }
}
