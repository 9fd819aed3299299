/*
 * A suspend helper, visible within the module, that passes null to the activity's showBitmap.
 */
package com.dorderio.app.utilities

internal suspend fun CropImageActivity.clearLoadedBitmapAlt() {
    showBitmap(null)
}
