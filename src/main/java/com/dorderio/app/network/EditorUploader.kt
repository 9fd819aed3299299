package com.dorderio.app.network

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.uploadFileToS3
import java.io.File

/**
 * Uploads picked [media] from the device for [flow] and [brandKitContext]. Progress goes out as
 * "cmdPhotoUploadProgressUpdate" (percent), each finished file as "cmdPhotoUploaded" with the
 * media now at its uploaded url, and a file that can't be sent as "cmdPhotoUploadCancelled", all
 * with the same flow and context.
 */
class EditorUploader(
    private val activity: FragmentActivity,
    private val media: List<Media>,
    private val resizing: PhotoResizingLogic,
    private val projectId: String?,
    private val flow: MediaPickingFlow,
    private val brandKitContext: BrandKitContext
) {
    /** How photos are sized before they are sent: as they are. */
    enum class PhotoResizingLogic { Original }

    fun upload() = media.forEach(::upload)

    private fun upload(item: Media) {
        val file = (item.fileUrl ?: item.url)?.let(::File)?.takeIf { it.isFile }
        if (file == null) {
            Event("cmdPhotoUploadCancelled", payload = brandKitContext, media = item, mediaPickingFlow = flow).send()
            return
        }

        activity.lifecycleScope.uploadFileToS3(
            file,
            "image",
            "images",
            confirmedExtension = item.confirmedExtension,
            projectId = projectId,
            progress = { progress ->
                Event("cmdPhotoUploadProgressUpdate", payload = brandKitContext, number = (progress * 100).toInt(), mediaPickingFlow = flow).send()
                true
            }
        ) { state, url, _, _ ->
            if (state == FileUpload.COMPLETED) {
                item.url = url
                item.type = Media.typeOnlineUrl
                Event("cmdPhotoUploaded", payload = brandKitContext, media = item, mediaPickingFlow = flow).send()
            } else
                Event("cmdPhotoUploadCancelled", payload = brandKitContext, media = item, mediaPickingFlow = flow).send()
        }
    }
}
