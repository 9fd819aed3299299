/*
 * Prepares a rendered preview request: it sizes the RequestCreator and removes its placeholder. It
 * sets the template error image, clears the activity's preview image and shows the target view.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.ImageView
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import kotlin.jvm.internal.Ref

class PreviewImageLoadedListener(
    private val activity: AvailableCreditActivity,
    private val imageView: ImageView,
    private val width: Int,
    private val imageWidth: Ref.IntRef,
    private val imageHeight: Ref.IntRef,
    private val height: Int
) {
    fun onPreviewImageLoaded(it: RequestCreator, success: Boolean) {
        // The shared Ref sizes are read now, not at construction.
        resizePreview(it, width, imageWidth, imageHeight, height)
        it.noPlaceholder()
        it.error(R.drawable.example_template)
        activity.previewImage.setImageDrawable(null)
        imageView.visibility = View.VISIBLE
    }
}
