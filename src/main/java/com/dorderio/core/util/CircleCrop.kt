/*
 * Picasso transformation that centre-crops a bitmap to a square the size of its shorter side and
 * paints it as an anti-aliased circle on a new transparent ARGB_8888 bitmap, recycling the source
 * afterwards.
 */
package com.dorderio.core.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops the loaded image to the largest centred circle. */
object CircleCrop : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(android.graphics.Matrix().apply {
                    // Shifts the source so its centre meets the square's: a 300x200 image moves 50
                    // px left, so columns 50 to 249 fill the circle.
                    setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
                })
            }
        }
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        if (output != source) source.recycle()
        return output
    }

    override fun key() = "circleCrop"
}
