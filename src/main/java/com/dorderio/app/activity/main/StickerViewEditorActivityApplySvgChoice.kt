/*
 * Acts on the answer from the SVG terms dialog. Accepted terms add the SVG, either from the held
 * string or by download. Otherwise a PNG is used: pngUrl if given, else the URL with its svg
 * extension swapped, else the media as is.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.doAsync

internal fun StickerViewEditorActivity.applySvgChoice(
    dialog: DialogInterface,
    acceptedSvgTerms: Boolean,
    media: Media,
    pngUrl: String?
) {
    if (acceptedSvgTerms && media.svgString != null) {
        media.thumbUrl = pngUrl

        lifecycleScope.launch { addOrReplaceSvgStickerFromString(media.svgString!!, media) }
    } else if (acceptedSvgTerms) {
        downloadAndAddSvg(media)
    } else if (pngUrl != null) {
        media.svgString = null
        // Paid media keep their own url, and only the thumbnail becomes pngUrl.
        if (!media.paid)
            media.url = pngUrl
        media.thumbUrl = pngUrl

        addOrReplaceSticker(media, DrawableSticker.Type.ELEMENT)
    } else if (media.url?.endsWith("svg", true) == true) {
        // For example, a/b.svg becomes a/b.png, which is pinged on the background dispatcher
        // before it is added.
        media.url = media.url!!.replaceAfterLast('.', "png")
        media.thumbUrl = media.url

        doAsync(dispatcher = backgroundDispatcher(), scope = lifecycleScope) {
            checkPngExistsAndAdd(media)
        }
    } else {
        addOrReplaceSticker(media, DrawableSticker.Type.ELEMENT)
    }
}
