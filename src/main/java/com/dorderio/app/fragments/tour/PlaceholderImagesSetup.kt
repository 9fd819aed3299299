/*
 * Sets up six general image placeholders, pairing each key with a view id and passing them, after
 * a leading null, to PlaceholderImageAssetSetup. A photo from the library image picking flow
 * becomes a BrandKitImage stored under the active key. bindPlaceholderView shows a key's image in
 * its view group: a label at child 0 and an ImageView at child 1.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.lowerCaseName
import com.dorderio.pdf.R

@StabilityInferred(parameters = 1)
class PlaceholderImagesSetup : PlaceholderImageAssetSetup<BrandKitImage>(
    null,
    "image_general_1" to R.id.b1,
    "image_general_2" to R.id.b2,
    "image_general_3" to R.id.b3,
    "image_general_4" to R.id.b4,
    "image_general_5" to R.id.b5,
    "image_general_6" to R.id.b6,
) {
    override val screen: DialogScreen
        get() = DialogScreen.SETUP_PLACEHOLDERS_IMAGES

    override val mediaPickingFlow: MediaPickingFlow
        get() = MediaPickingFlow.LIBRARY_IMAGE

    override fun onPhotoUploaded(photo: Media) {
        BrandKitImage().apply {
            imageType = BrandKitImage.Type.IMAGE
            url = photo.url

            // The key is read when the upload finishes, so the image lands on whichever
            // placeholder is active at that moment.
            setPlaceholderValue(this, activeKey)
        }
    }

    override fun BrandKitImage.getImageType(): String = imageType.lowerCaseName

    override fun ViewGroup.bindPlaceholderView(key: String, image: BrandKitImage?) {
        getChildAt(0).visibility = if (image != null) View.INVISIBLE else View.VISIBLE       // Hide the label once an image is set

        getChildAt(1).run {
            // Child 1 is cast to ImageView, so the layout must put an ImageView there or the cast
            // throws. centerCrop fills the whole cell, cropping any overflow.
            loadImage(image?.optimalUrl)
                .fit()
                .centerCrop()
                .into(this as ImageView)
        }
    }
}
