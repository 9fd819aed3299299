/*
 * Lets the user fill four logo icon placeholders with uploaded icons, each placeholder keyed by a
 * string and tied to a view id. An upload is wrapped in a BrandKitIcon, given a type code from its
 * file extension, and stored under the active key. Binding then hides the empty-state child and
 * loads the icon into the image child.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitIcon
import com.dorderio.app.model.Media
import com.dorderio.core.util.loadImage
import com.dorderio.pdf.R

class LogoIconAssetSetup : PlaceholderImageAssetSetup<BrandKitIcon>(
    null,
    "logo_icon_primary_colour" to R.id.bPrimary,
    "logo_icon_secondary_colour" to R.id.bSecondary,
    "logo_icon_black_colour" to R.id.bBlack,
    "logo_icon_white_colour" to R.id.bWhite
) {

    override val screen = DialogScreen.SETUP_PLACEHOLDERS_ICONS

    override val mediaPickingFlow = MediaPickingFlow.LIBRARY_ICON

    override fun onPhotoUploaded(photo: Media) {
        BrandKitIcon().apply {
            // The type code and the asset type must agree, for example an "svg" upload gives 2,
            // which getImageType reports as "vector".
            imageType = if (photo.confirmedExtension == "svg") 2 else 1
            url = photo.url
        }.let { setPlaceholderValue(it, activeKey) }
    }

    override fun BrandKitIcon.getImageType() =
        if (imageType == 2) "vector" else "image"

    override fun ViewGroup.bindPlaceholderView(key: String, value: BrandKitIcon?) {
        // Child 1 shows only while the placeholder has no icon, and child 2 must be an ImageView
        // or the cast throws.
        getChildAt(1).visibility = if (value != null) View.GONE else View.VISIBLE

        loadImage(value?.optimalUrl)
            .fit()
            .centerInside()
            .into(getChildAt(2) as ImageView)
    }
}
