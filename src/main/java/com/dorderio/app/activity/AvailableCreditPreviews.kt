package com.dorderio.app.activity

import android.graphics.Bitmap
import com.dorderio.core.util.fitImage
import com.squareup.picasso.RequestCreator
import kotlin.jvm.internal.Ref

/** Landscape previews with a known width are bounded by it, the rest by the height; unknown ones fit the view. */
fun resizePreview(request: RequestCreator, width: Int, imageWidth: Ref.IntRef, imageHeight: Ref.IntRef, height: Int) {
    if (width > 0 && imageWidth.element > imageHeight.element)
        request.resize(width, 0)
    else if (height > 0)
        request.resize(0, height)
    else
        request.fitImage()
}

/** Once the first bitmap is in, loads the larger version at [url] over it ([LargerBitmapListener]); nothing without a url. */
class LargerBitmapCallback(private val url: String?, private val success: Boolean) : (AvailableCreditActivity, Bitmap?) -> Unit {
    override fun invoke(activity: AvailableCreditActivity, bitmap: Bitmap?) {
        LargerBitmapListener(url ?: return, success).applyLargerBitmap(activity, bitmap)
    }
}
