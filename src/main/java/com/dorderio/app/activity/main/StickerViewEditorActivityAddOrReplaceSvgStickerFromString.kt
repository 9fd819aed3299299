/*
 * Turns raw SVG text into a sticker. It first rewrites quotes and spacing, then reads the viewBox
 * numbers. On the main dispatcher it either hands everything to svgStickerReplace or shows the
 * viewBox error for downloadId.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

internal suspend fun StickerViewEditorActivity.addOrReplaceSvgStickerFromString(
    rawSvg: String,
    media: Media,
    type: DrawableSticker.Type = DrawableSticker.Type.SVG,
    stickerToReplace: DrawableSticker? = null,
    recordReplace: Boolean = false,
    modify: (suspend (DrawableSticker, ActivityRef<StickerViewEditorActivity>) -> Boolean)? = null,
    downloadId: String? = null
) {
    // Normalize quotes and spacing around separators so the viewBox attribute can be parsed
    val svg = rawSvg.replace('"', '\'')
        .replace(" *?; *?".toRegex(), ";")
        .replace(" *?: *?".toRegex(), ":")
        .replace(" *?= *?".toRegex(), "=")
        .replace(" *?\' *?".toRegex(), "\'")

    // Takes the text between viewBox=' and the next quote, splits it on single spaces and keeps
    // only numbers, so viewBox='0 0 24 24' gives [0, 0, 24, 24].
    val viewBox = svg.substringAfter("viewBox='").substringBefore('\'').split(' ').mapNotNull { it.toFloatOrNull() }

    // A missing or malformed viewBox yields fewer than four numbers and takes the error branch.
    if (viewBox.size >= 4) {
        withContext(mainDispatcher()) {
            svgStickerReplace(media, viewBox, svg, this@addOrReplaceSvgStickerFromString, type, stickerToReplace, recordReplace, modify)
        }
    } else {
        withContext(mainDispatcher()) {
            showSvgViewBoxError(downloadId)
        }
    }
}
