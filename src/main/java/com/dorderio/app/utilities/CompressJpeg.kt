/*
 * Writes a bitmap as full-quality JPEG into this stream, then closes it.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import java.io.Closeable
import java.io.FileOutputStream
import kotlin.io.use

suspend fun Closeable.compressJpeg(
    image: Bitmap
): Boolean = use {
    // Receivers other than FileOutputStream throw ClassCastException; the stream is still closed.
    image.compress(Bitmap.CompressFormat.JPEG, 100, it as FileOutputStream)
}
