/*
 * Makes this sticker take on the selected sticker's matrix, bounds, colors, stroke width and
 * attributes, then applies them. It then adds this sticker to the editor's StickerView at the
 * source's position and rotation, and yields true.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withActivity

internal suspend fun DrawableSticker.replaceWithCopy(
    selectedSticker: Sticker,
    editor: ActivityRef<StickerViewEditorActivity>
) =
    (selectedSticker as DrawableSticker).let {
        setMatrix(it.getMatrix())
        rect = it.rect?.let(::Rect)
        fillColor = it.fillColor
        strokeColor = it.strokeColor
        strokeWidth = it.strokeWidth
        // Each attribute is copied into a new list, so the two stickers share neither the list nor
        // its attribute objects; a null list stays null.
        attributes = it.attributes?.mapTo(arrayListOf(), DrawableSticker.StickerAttribute::copy)

        applyAttributes(null, null)

        editor.withActivity { editorActivity ->
            editorActivity.stickerView().addSticker(this@replaceWithCopy)
            editorActivity.stickerView().setPosition(this@replaceWithCopy, it.position())
            // Passes the rotation difference, so a source at 30 and a copy at 10 pass 20.
            editorActivity.stickerView().rotate(this@replaceWithCopy, it.rotation() - this@replaceWithCopy.rotation())
            editorActivity.stickerView().invalidate()
        }

        true
    }
