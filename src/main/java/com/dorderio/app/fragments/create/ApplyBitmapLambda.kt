/*
 * Callback that takes a viewer and a bitmap that may be null. With a bitmap, it works out a
 * display size, stores it on the viewer if none is set yet, then loads the given Picasso request
 * from cache at that size into the viewer's image view. Without a bitmap, it calls
 * loadLargerVersion with false. Paid items are sized by MediaItem.MediaVersion.paidSize, and all
 * others by fitSizeToBounds against the screen.
 */
package com.dorderio.app.fragments.create

import android.graphics.Bitmap
import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.createTransformation
import com.dorderio.app.utilities.fitSizeToBounds
import com.dorderio.core.util.applyTransformation
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.resize
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

class ApplyBitmapLambda(
    private val item: MediaItem?,
    private val screenSize: Size,
    private val loadLargerVersion: (ImageViewer, Boolean) -> Unit,
    private val loadRequest: RequestCreator,
    private val previewUrl: String?
) : (ImageViewer, Bitmap?) -> Unit {

    override fun invoke(viewer: ImageViewer, bitmap: Bitmap?) {
        if (bitmap != null) {
            // The == true test sends a null item, or a null paid flag, to the fitSizeToBounds
            // branch.
            val size = if (item?.paid == true) MediaItem.MediaVersion.paidSize(
                bitmap,
                screenSize,
                item
            ) else fitSizeToBounds(Size(bitmap.width, bitmap.height), screenSize)

            // Only the first computed size is kept, so later calls leave an existing scaledSize
            // unchanged.
            if (viewer.scaledSize == null)
                viewer.scaledSize = size

            // Nothing is loaded when the viewer has no activity.
            val activity = viewer.activity
            if (activity != null) {
                // Only the cached image is used here, cropped from the top start corner
                loadRequest
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .applyTransformation(createTransformation(activity, size))
                    .resize(size.width, size.height)
                    .centerCrop(Gravity.START.or(Gravity.TOP))

                // With a preview URL, loadInto also receives loadLargerVersion; otherwise a plain
                // into is used. Either way, a null imageView returns without loading.
                if (previewUrl != null)
                    loadRequest.loadInto(viewer.imageView ?: return, viewer, loadLargerVersion)
                else
                    loadRequest.into(viewer.imageView ?: return)
            }
        } else
            loadLargerVersion(viewer, false)
    }
}
