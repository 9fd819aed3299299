/*
 * When the PNG was found, adds the media as an ELEMENT sticker; otherwise shows a not-found
 * message in the error color.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.base.colorOf
import com.dorderio.pdf.R

internal fun StickerViewEditorActivity.addPngOrShowError(pngExists: Boolean, media: Media) =
    if (pngExists)
        addOrReplaceSticker(media, DrawableSticker.Type.ELEMENT)
    else
        showMessage(R.string.sorry_we_couldnt_find_a_png_version_of_this_sticker, color = colorOf(R.color.error))
