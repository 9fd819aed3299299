package com.dorderio.core.util

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/** Crops the loaded image to a circle, cached under [key]. */
class KeyedCropTransform(private val key: String) : Transformation {
    override fun transform(source: Bitmap): Bitmap = CircleCrop.transform(source)

    override fun key() = key
}
