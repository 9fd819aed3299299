/*
 * Forwards the bitmap to showBitmap just as setLoadedBitmap does, under a separate internal name.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap

internal suspend fun CropImageActivity.setLoadedBitmapAlt(bitmap: Bitmap) {
    showBitmap(bitmap)
}
