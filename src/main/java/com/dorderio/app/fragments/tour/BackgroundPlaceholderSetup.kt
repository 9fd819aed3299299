/*
 * Sets up four background-image placeholder slots, each key paired with a view id, for the
 * backgrounds setup screen, with photos picked through the library-background flow. An uploaded
 * photo is wrapped in a new BACKGROUND BrandKitImage and passed to setPlaceholderValue with the
 * active key. Each slot view shows its first child while empty and loads the image into its second
 * child.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.lowerCaseName
import com.dorderio.pdf.R

class BackgroundPlaceholderSetup : PlaceholderImageAssetSetup<BrandKitImage>(
    null,
    "image_background_1" to R.id.b1,
    "image_background_2" to R.id.b2,
    "image_background_3" to R.id.b3,
    "image_background_4" to R.id.b4
) {
    override val screen: DialogScreen = DialogScreen.SETUP_PLACEHOLDERS_BACKGROUNDS

    override val mediaPickingFlow: MediaPickingFlow = MediaPickingFlow.LIBRARY_BACKGROUND

    /**
     * Reports the image's type in lower case.
     */
    override fun BrandKitImage.getImageType() = imageType.lowerCaseName

    override fun onPhotoUploaded(photo: Media) {
        setPlaceholderValue(
            BrandKitImage().apply {
                imageType = BrandKitImage.Type.BACKGROUND
                url = photo.url
            },
            activeKey
        )
    }

    override fun ViewGroup.bindPlaceholderView(key: String, value: BrandKitImage?) {
        // INVISIBLE rather than GONE keeps the first child's space, so the layout does not shift
        // once an image is set.
        getChildAt(0).visibility = if (value != null) View.INVISIBLE else View.VISIBLE

        // Fit plus centerCrop fills the slot and crops any overflow instead of stretching the
        // image.
        val creator = loadImage(value?.optimalUrl)
            .fit()
            .centerCrop()
        creator.into(getChildAt(1) as ImageView)
    }
}
