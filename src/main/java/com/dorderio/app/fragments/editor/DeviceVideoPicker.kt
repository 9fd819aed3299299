/*
 * Supplies the base picker with the video collection, its screen, strings and read permission.
 * Each row is bound by loading a thumbnail from the video's file path into the holder's image
 * view.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.provider.MediaStore
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.core.base.Page
import com.dorderio.core.util.MediaPermissions
import com.dorderio.pdf.R

/** The videos on the device (MediaStore videos), each shown by its first frame. */
class DeviceVideoPicker : DeviceMediaPicker() {
    override val screen: Page
        get() = Screen.DEVICE_VIDEO_PICKER

    override val permissionNotGrantedTextId: Int
        get() = R.string.videos_permission_not_granted

    override val noMediaTextId: Int
        get() = R.string.no_videos

    override val readStoragePermission: String
        get() = MediaPermissions.Storage.readVideos

    override val Activity.loadMedia: MutableList<Media>?
        get() = contentResolver.queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

    override fun bindMedia(holder: ViewHolder, item: Media) {
        // A row without a file path gets no thumbnail here; the image view is left as it was.
        item.fileUrl?.let { holder.loadVideoThumbnail(it, holder.imageView) }
    }
}
