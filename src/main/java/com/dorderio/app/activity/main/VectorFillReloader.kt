package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView
import kotlin.jvm.internal.Ref

/**
 * Once the picked fill colour rewrote a part of the sticker's SVG ([changed]), the sticker keeps the new
 * SVG as its change (a one-colour sticker takes the colour as its fill) and the cell is reloaded.
 */
internal class VectorFillReloader(
    private val changed: Ref.BooleanRef,
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val activity: StickerViewEditorActivity,
    private val reloadCell: () -> Unit
) : (StickerView, String) -> Unit {

    override fun invoke(stickerView: StickerView, svg: String) {
        if (!changed.element) return
        (selectedSticker as DrawableSticker).let { if (it.attributes == null) it.fillColor = element.fillColor }
        activity.saveSvg(selectedSticker, svg)
        reloadCell()
    }
}
