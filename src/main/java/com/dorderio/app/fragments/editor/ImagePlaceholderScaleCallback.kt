/*
 * Switches a holder's thumbnail to center-crop after a successful placeholder load, ignoring
 * failures and holders now showing another position.
 */
package com.dorderio.app.fragments.editor

import android.widget.ImageView

class ImagePlaceholderScaleCallback(
    private val position: Int
) : (Layers.ViewHolder, Boolean) -> Unit {

    override fun invoke(holder: Layers.ViewHolder, success: Boolean) {
        if (success && holder.currentPosition() == position)
            with(holder) {
                ivThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
            }
    }
}
