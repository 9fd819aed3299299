package com.dorderio.app.utilities

import android.graphics.BitmapFactory
import java.io.Closeable
import java.io.InputStream

/**
 * Accepts null, and use closes the argument when it is not null.
 */
private suspend fun CropImageActivity.readImageSize(closeable: Closeable? = null) {
    // Only the bounds are decoded, so no pixel data is loaded
    closeable.use {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        // A non-null argument must be an InputStream, or this cast throws.
        BitmapFactory.decodeStream(it as InputStream?, null, opts)

        imageWidth = opts.outWidth
        imageHeight = opts.outHeight
    }
}
