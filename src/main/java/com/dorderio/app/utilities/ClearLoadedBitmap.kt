/*
 * A suspend helper, private to this file, that hands null to the activity's showBitmap.
 */
package com.dorderio.app.utilities

private suspend fun CropImageActivity.clearLoadedBitmap() {
    showBitmap(null)
}
