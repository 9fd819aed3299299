/*
 * Binds a layer's image into a holder by choosing among a local file, a marker string, a
 * background fill, a URL or path load, an in-place decode and a fallback. The element is decoded
 * off the main thread first. Each later step checks that the holder still shows the same position,
 * because it may be rebound while the coroutine is suspended. Branch order matters: an existing
 * local file wins over any thumbnail value.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.base.colorIntOrNull
import com.dorderio.core.base.luminance
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.LayoutParamsUtils
import com.dorderio.core.util.backgroundColor
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.textColor
import com.dorderio.core.util.textResource
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun Layers.ViewHolder.bindImage(
    position: Int,
    item: EditorElement,
    thumbnail: String?,
    layers: Layers,
    scope: CoroutineScope
) {
    // decodeElement yields a file and whether it exists; the decode branch below reuses the file.
    val (f, exists) = withContext(backgroundDispatcher) { item.decodeElement() }

    // Drop the result if the holder was rebound while decoding.
    if (position != bindingPosition) return

    when {
        // Local file exists
        exists -> {
            showLocalImage(position, item, f)
        }

        // This marker value clears the image to transparent and shows the fallback instead of
        // loading anything.
        thumbnail == "<data>" -> {
            imageView.setImageDrawable(ColorDrawable(Color.TRANSPARENT))

            showFallback(position, item)
        }

        // Background fill color
        item.type == ElementType.background && thumbnail == null -> {
            // A background with no thumbnail shows its fill color behind an empty image, labelled
            // as background.
            LayoutParamsUtils.setLayoutParamsFor(buttons, R.id.llButtons)

            itemView.requestLayout()

            val color = item.fillColor.colorIntOrNull

            color?.let { imageView.backgroundColor = it }

            labelText.textResource = R.string.background
            // White for very dark fills (luminance under 0.1) and when the fill color does not
            // parse; black otherwise.
            labelText.textColor = if (color == null || color.luminance < 0.1) Color.WHITE else Color.BLACK
            labelText.visibility = View.VISIBLE

            // Cancel any pending load so a late result cannot overwrite the cleared view.
            layers.cancelLoad(imageView)
            imageView.setImageDrawable(null)
            imageView.alpha = 1f
        }

        // URL or file path
        thumbnail != null && (thumbnail.isHttpUrl || thumbnail.startsWith("file:") || thumbnail.contains('/')) -> {
            // A thumbnail counts as loadable when it is an HTTP URL, starts with "file:", or
            // contains a slash, such as "a/b.png"; a bare name with no slash falls to the decode
            // branch.
            imageView.alpha = layers.thumbAlpha(item)

            layers.loadImage(
                thumbnail,
                imageView,
                scope = scope,
                modification = { request ->
                    if (item.type != ElementType.background)
                        item.createCropTransformation(false, false)?.let { request.transform(it) }
                }
            ) { success ->
                if (!success && position == this@bindImage.bindingPosition)
                    this@bindImage.requestThumbnail(position, item)
            }
        }

        else ->
            if (thumbnail != null) {
                // Any other non-null thumbnail is decoded in place on the background dispatcher,
                // with alpha taken from the thumbnail state and the element's opacity.
                ErrorReporter.log("Decoding thumbnail")

                layers.cancelLoad(imageView)
                imageView.setImageDrawable(null)
                imageView.alpha = item.thumbState.alphaFor(layers.elementOpacity(item))

                withContext(backgroundDispatcher) {
                    decodeThumbnail(thumbnail, f, item, position)
                }
            }
            else when (item.type) {
                ElementType.image -> {
                    // An image with no thumbnail requests one and shows the fallback meanwhile;
                    // other types only clear the view.
                    requestThumbnail(position, item)
                    showFallback(position, item)
                }

                else -> {
                    imageView.setImageDrawable(null)

                    showFallback(position, item)
                }
            }
    }
}
