// Stand-in for Sharp's drawable (com.pixplicity.sharp, not served here): a PictureDrawable of the
// rendered SVG.
package com.pixplicity.sharp

import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import android.view.View

class SharpDrawable(picture: Picture) : PictureDrawable(picture) {
    companion object {
        /** Pictures are drawn in software: hardware layers can't replay every picture operation. */
        @JvmStatic
        fun prepareView(view: View) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }
}
