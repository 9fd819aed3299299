/*
 * Encodes a bitmap into an open file stream as PNG or JPEG.
 */
package com.dorderio.app.model

import android.graphics.Bitmap
import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream

internal suspend fun CompressBitmapToStream(
    stream: FileOutputStream,
    bitmap: Bitmap,
    png: Boolean
) = stream.useSuspending {
    // PNG is lossless, so the quality value 100 only affects JPEG output.
    bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
}
