/*
 * Sets up four logo placeholders, one per colour variant, each key paired with a view id for
 * PlaceholderImageAssetSetup. An uploaded file becomes a BrandKitLogo whose numeric type depends
 * on its extension, stored under the active key. Each view group has a label at child 1 and an
 * ImageView at child 2.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.Media
import com.dorderio.core.util.loadImage
import com.dorderio.pdf.R

@StabilityInferred(parameters = 1)
class PlaceholderLogosSetup : PlaceholderImageAssetSetup<BrandKitLogo>(
    null,
    "logo_primary_colour" to R.id.bPrimary,
    "logo_secondary_colour" to R.id.bSecondary,
    "logo_black_colour" to R.id.bBlack,
    "logo_white_colour" to R.id.bWhite,
) {
    override val screen: DialogScreen
        get() = DialogScreen.SETUP_PLACEHOLDERS_LOGOS

    override val mediaPickingFlow: MediaPickingFlow
        get() = MediaPickingFlow.LIBRARY_LOGO

    override fun onPhotoUploaded(photo: Media) {
        BrandKitLogo().apply {
            // 2 marks a vector logo, 1 a raster image
            imageType = if (photo.confirmedExtension == "svg") 2 else 1
            url = photo.url

            setPlaceholderValue(this, activeKey)
        }
    }

    /**
     * Reverses the numeric type: 2 gives "vector", and 1 or any other value gives "image".
     */
    override fun BrandKitLogo.getImageType(): String = if (imageType == 2) "vector" else "image"

    override fun ViewGroup.bindPlaceholderView(key: String, image: BrandKitLogo?) {
        // GONE also frees the label's layout space, whereas the general image setup only makes its
        // label INVISIBLE.
        getChildAt(1).visibility = if (image != null) View.GONE else View.VISIBLE       // Hide the label once a logo is set

        getChildAt(2).run {
            // centerInside keeps the whole logo visible without cropping. Child 2 must be an
            // ImageView for the cast to succeed.
            loadImage(image?.optimalUrl)
                .fit()
                .centerInside()
                .into(this as ImageView)
        }
    }
}
