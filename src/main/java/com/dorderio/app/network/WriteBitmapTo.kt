package com.dorderio.app.network

import android.graphics.Bitmap
import com.dorderio.core.util.toQualityInt
import java.io.OutputStream

/**
 * Write the bitmap to the stream as PNG/JPEG per [format] and [quality], and recycle
 * the bitmap.
 */
internal fun writeBitmapTo(stream: OutputStream, bitmap: Bitmap, format: Format, quality: String) {
    // Every format but JPG is written as PNG; a quality that maps to null throws before any bytes
    // are written.
    bitmap.compress(
        when (format) { Format.JPG -> Bitmap.CompressFormat.JPEG; else -> Bitmap.CompressFormat.PNG },
        quality.toQualityInt()!!,
        stream
    )

    // The bitmap is recycled here, so callers must not draw or reuse it afterwards.
    bitmap.recycle()
}
