/*
 * Opens the crop screen for a video part's file, with the requested size and crop rectangle taken
 * from the part, or shows a missing-file error when the file is null; it returns silently when
 * there is no activity.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.CropImageActivity
import com.dorderio.app.utilities.showMissingFileError
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.fileToUri
import com.dorderio.pdf.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

fun VideoParts.cropVideoPart(file: File?, part: VideoPart) {
    // When not ready, neither the crop screen nor the error appears.
    if (isReady()) {
        if (file != null)
            // run returns what F gives, which must be the builder that setRequestedSize chains on.
            CropImage.activity(fileToUri(file)).run {
                b.K0 = false
                b.b1 = false
                b.Z = true
                F(40, 40)
            }.setRequestedSize(part.width(), part.height(), CropImageView.RequestSizeOptions.RESIZE_INSIDE).run {
                b.k0 = part.cropRect()
                b.V1 = resourceString(R.string.action_crop)
                // 203 is the request code of the crop screen
                this@cropVideoPart.startActivityForResult(
                    getIntent(this@cropVideoPart.activity ?: return, CropImageActivity::class.java),
                    203
                )
            }
        else
            showMissingFileError(activity)
    }
}
