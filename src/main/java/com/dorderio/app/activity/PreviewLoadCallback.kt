/*
 * When the load succeeds, shows the preview container. If the activity has preview data, it loads
 * the media item's best large version, or else its tab-formatted URL, pixelated into the preview
 * view. When the load fails, it hides the container and shows the placeholder. Image dimensions
 * are written into the IntRef holders, so the code that created them sees the size found here.
 */
package com.dorderio.app.activity

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.app.utilities.formatTabUrl
import com.dorderio.app.utilities.previewBitmap
import com.dorderio.core.base.pixelateKt
import com.dorderio.core.util.load
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.withPlaceholder
import kotlin.jvm.internal.Ref

class PreviewLoadCallback(
    private val view: ImageView,
    private val imageWidth: Ref.IntRef,
    private val imageHeight: Ref.IntRef,
    private val width: Int,
    private val height: Int
) : (AvailableCreditActivity, Boolean) -> Unit {
    override fun invoke(activity: AvailableCreditActivity, success: Boolean) {
        if (success) {
            view.visibility = View.VISIBLE

            if (activity.previewData != null) {
                val mediaItem = activity.mediaItem

                val largeVersion = mediaItem?.getBestLargeVersion()
                // Falls back to the thumbnail size when there is no large version or it has no
                // size.
                val size = largeVersion?.size ?: mediaItem?.thumbSize

                // With no size, the holders keep their earlier values, which then choose the
                // branch below.
                if (size != null) {
                    imageWidth.element = size.width.toInt()
                    imageHeight.element = size.height.toInt()
                }

                val url: String? = largeVersion?.url ?: mediaItem?.url?.formatTabUrl("/tab/")
                val request = url.load()
                    .transform(BitmapTransform(pixelateKt(1)))

                if (imageWidth.element > 0 && imageHeight.element > 0) {
                    // Wider-than-tall images, such as 800x600, are resized by width; square or
                    // taller ones are resized by height.
                    if (imageWidth.element > imageHeight.element)
                        request.resize(width, 0)
                    else
                        request.resize(0, height)

                    request
                        .withPlaceholder(if (success) activity.previewView.drawable else activity.previewBitmap(Size(imageWidth.element, imageHeight.element)))
                        .centerCrop(Gravity.TOP or Gravity.START)
                        .into(activity.previewView)
                } else {
                    // With unknown dimensions the image is loaded through LargerBitmapCallback
                    // instead of being resized here.
                    url.load().loadInto(activity, LargerBitmapCallback(url, success))
                }
            }
        } else {
            view.visibility = View.GONE
            activity.placeholderView.visibility = View.VISIBLE
        }
    }
}
