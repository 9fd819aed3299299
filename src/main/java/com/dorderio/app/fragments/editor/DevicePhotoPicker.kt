/*
 * Supplies the base picker with the image collection, the gallery screen and the photo strings and
 * read permission. It overrides neither binding nor column count, so the base's are used.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.provider.MediaStore
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.core.base.Page
import com.dorderio.core.util.MediaPermissions
import com.dorderio.pdf.R

/** The photos on the device (MediaStore images). */
class DevicePhotoPicker : DeviceMediaPicker() {
    override val screen: Page
        get() = Screen.GALLERY_PICKER

    override val permissionNotGrantedTextId: Int
        get() = R.string.photos_permission_not_granted

    override val noMediaTextId: Int
        get() = R.string.no_photos

    override val readStoragePermission: String
        get() = MediaPermissions.Storage.readImages

    /**
     * queryMedia lists images newest first by date added, each with its file path and a content
     * uri built from its row id.
     */
    override val Activity.loadMedia: MutableList<Media>?
        get() = contentResolver.queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
}
