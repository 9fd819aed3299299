// Stand-in for Sharp's rendered picture (com.pixplicity.sharp, not served here): the picture that
// AndroidSVG rendered, its bounds, and a drawable showing it.
package com.pixplicity.sharp

import android.graphics.Picture
import android.graphics.RectF

class SharpPicture internal constructor(val picture: Picture, val bounds: RectF) {
    val drawable: SharpDrawable
        get() = SharpDrawable(picture)
}
