package com.dorderio.app.utilities

import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.drawable.PictureDrawable

/**
 * An SVG's picture cut to the drawable's bounds: the part of the picture inside them is drawn where
 * it lies in the picture, the rest is left out.
 */
class CroppedSharpDrawable(picture: Picture) : PictureDrawable(picture) {
    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipRect(bounds)
        canvas.drawPicture(picture)
        canvas.restoreToCount(save)
    }
}
