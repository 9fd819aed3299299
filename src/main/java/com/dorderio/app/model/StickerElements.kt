package com.dorderio.app.model

import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.TextSticker
import org.json.JSONObject

/** Turns editor elements into stickers, rendered into images of a fixed size. */
object StickerElements {
    /** The size in pixels of the image a sticker is rendered into. */
    class StaticTarget(val width: Int, val height: Int)

    /**
     * Whether [elements] can be saved (as the page [id]'s): each has an id, and none is there twice.
     */
    fun isValid(id: String, elements: List<EditorElement>): Boolean =
        (elements.none { it.id.isEmpty() } && elements.distinctBy { it.id }.size == elements.size)
            .also { if (!it) com.dorderio.core.util.ErrorReporter.report("Page $id: elements without an id or twice") }

    /**
     * What a sticker shows of the element, as JSON under the names the element is saved with (the
     * text settings as a brand kit's text saves them).
     */
    val EditorElement.json: JSONObject
        get() = JSONObject().put("id", id).put("type", type.name).put("text", text).put("fill", fillColor)
            .put("opacity", opacity.toDouble()).put("rotation", thumbRotation.toDouble())
            .put("size", size?.let { JSONObject().put("width", it.width.toDouble()).put("height", it.height.toDouble()) })
            .put("text_settings", textSettings?.let {
                JSONObject().put("font", it.fontSettings.fontFamily.family).put("font_style", it.fontSettings.style)
                    .put("font_size", it.size.toDouble())
            })

    /**
     * Renders a converted sticker to a cached PNG (the static target's size, else the sticker's
     * own) and makes that file the element's image; then the callback gets the element's fill
     * colour, as both the selected and the original colour. Without a sticker, a PNG already
     * cached for the same element is taken; with neither, the callback is not called.
     */
    suspend fun handleConvertedSticker(
        act: Context,
        staticTarget: StaticTarget?,
        caller: Context,
        element: EditorElement,
        callback: (selectedColor: Int, originalColor: Int, copyingStyle: Boolean) -> Unit,
        sticker: Sticker?
    ) {
        val target = staticTarget ?: (sticker as? TextSticker)?.let { StaticTarget(it.width, it.height) }
            ?: (sticker as? DrawableSticker)?.let { StaticTarget(it.width.toInt(), it.height.toInt()) } ?: return
        val color = element.fillColor?.let(Color::parseColor) ?: Color.BLACK
        cacheStickerAndNotify<Context>(element, target, { file ->
            if (file != null) {
                element.imageUrl = Uri.fromFile(file).toString()
                callback(color, color, false)
            }
        }, caller).invoke(act, sticker)
    }
}
