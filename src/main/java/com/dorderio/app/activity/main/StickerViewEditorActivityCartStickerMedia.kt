/*
 * Extracts the media attached to a drawable sticker; stickers of any other kind yield null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

internal object StickerViewEditorActivityCartStickerMedia : (Sticker) -> Media? {
    override fun invoke(s: Sticker): Media? =
        (s as? DrawableSticker)?.media
}
