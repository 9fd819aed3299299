/*
 * A suspend helper, visible within the module, that forwards a non-null bitmap to the activity's
 * showBitmap.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap

internal suspend fun CropImageActivity.setLoadedBitmap(bitmap: Bitmap) {
    showBitmap(bitmap)
}
