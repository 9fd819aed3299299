/*
 * Handles the result of an earlier preview load. If it failed and url contains a known preview
 * host value, it builds a new URL from the template. It then loads that URL through Picasso, sized
 * to the space available. On a further error it hands the original and new URLs to
 * FallbackUrlListener. The Ref.IntRef sizes are shared with the caller and read at call time.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.ImageView
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.dpToPx
import com.dorderio.core.util.fitImage
import com.dorderio.core.util.intoView
import com.dorderio.core.util.loadWithPicasso
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class LoadPreviewImageListener(
    private val previewUrl: String?,
    private val template: DesignTemplate,
    private val imageWidthDouble: Double?,
    private val imageHeightDouble: Double?,
    private val width: Int,
    private val imageWidth: Ref.IntRef,
    private val imageHeight: Ref.IntRef,
    private val height: Int,
    private val activity: AvailableCreditActivity,
    private val url: String?,
    private val pageIndex: Int
) {
    fun loadPreviewImage(imageView: ImageView, it: Boolean) {
        imageView.visibility = View.VISIBLE

        // A true flag only makes the view visible; nothing is loaded.
        if (!it) {
            // A null url never triggers a retry.
            if (Constants.previewHosts.values.any { url != null && url.contains(it) }) {
                // A template render is only retried when no explicit preview URL was given
                val urlToLoad = (if (previewUrl != null) null else (template as? Template)?.run {
                    // A Template's page at pageIndex is tried first; a non-Template or an
                    // out-of-range index falls through to getPreviewUrl, and if that is null too
                    // the method returns.
                    pages.elementAtOrNull(pageIndex)?.pageUrlForSize(this, imageWidthDouble, imageHeightDouble, true)
                } ?: template.getPreviewUrl(imageWidthDouble, imageHeightDouble, true)) ?: return

                val creator = urlToLoad.loadWithPicasso().transform(BitmapTransform(1.dpToPx))

                // Example: width 300 with stored size 800×600 gives resize(300, 0), so Picasso
                // keeps the aspect ratio; otherwise height is used, and fitImage applies when
                // neither branch fits.
                if (width > 0 && imageWidth.element > imageHeight.element)
                    creator.resize(width, 0)
                else if (height > 0)
                    creator.resize(0, height)
                else
                    creator.fitImage()

                // The error drawable depends on usesImageExample.
                creator.error(if (activity.usesImageExample) R.drawable.example_image else R.drawable.example_template)
                                .intoView(
                    imageView, imageView.context, onError = FallbackUrlListener(url, activity, urlToLoad)::openFallbackUrl)
            }
        }
    }
}
