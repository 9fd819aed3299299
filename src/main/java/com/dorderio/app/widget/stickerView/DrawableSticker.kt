package com.dorderio.app.widget.stickerView

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import com.dorderio.app.model.Media
import com.pixplicity.sharp.Sharp

/**
 * A sticker showing a picked medium ([media]): its SVG ([Media.svgString]) drawn at the medium's size.
 * Its [fillColor], [strokeColor] and [strokeWidth] are those the SVG has most (or its only ones), and
 * [attributes] each coloured part's colour and opacities when it has several.
 */
class DrawableSticker(val media: Media, var type: Type) : Sticker() {
    enum class Type { ELEMENT, SVG }

    /**
     * A coloured part of the SVG: its colour group ([position]), colour, fill opacity ([fontSize]; null
     * for a part without fill) and stroke opacity (null for one without stroke).
     */
    data class StickerAttribute(val position: Int, val textColor: String, val fontSize: Float?, val strokeOpacity: Float?)

    var fillColor: String? = null
    var strokeColor: String? = null
    var strokeWidth: Float? = null
    var attributes: ArrayList<StickerAttribute>? = null

    /** The part of the medium shown (cropped), null for all of it. */
    var rect: Rect? = null

    /** Where a crop of the sticker starts from: the part shown. */
    val cropRect: Rect? get() = rect

    val width: Float get() = media.size?.width ?: 0f
    val height: Float get() = media.size?.height ?: 0f

    private var picture: android.graphics.Picture? = null
    private var pictureBounds: RectF? = null

    init {
        render()
    }

    /** A sticker of an SVG already drawn ([drawable]), at [media]'s size. */
    constructor(drawable: com.pixplicity.sharp.SharpDrawable, media: Media, type: Type) : this(media, type) {
        picture = drawable.picture
        pictureBounds = RectF(0f, 0f, drawable.picture.width.toFloat(), drawable.picture.height.toFloat())
    }

    /** Draws the SVG anew from [Media.svgString]. */
    private fun render() {
        val rendered = media.svgString?.let { runCatching { Sharp.loadString(it).getSharpPicture() }.getOrNull() }
        picture = rendered?.picture
        pictureBounds = rendered?.bounds
    }

    /**
     * Runs [modify] on the current SVG; with [apply], the sticker shows the SVG it gives and
     * [stickerView] is redrawn. [onModified] then gets the new SVG.
     */
    fun modifySvg(
        stickerView: StickerView,
        apply: Boolean = true,
        onModified: StickerView.(String) -> Unit,
        modify: (String) -> String
    ) {
        val svg = modify(media.svgString ?: return)
        if (apply) {
            media.svgString = svg
            render()
            stickerView.invalidate()
        }
        stickerView.onModified(svg)
    }

    /** Takes [fill] and [stroke] as its colours where given, and draws its SVG anew. */
    fun applyAttributes(fill: String?, stroke: String?) {
        fill?.let { fillColor = it }
        stroke?.let { strokeColor = it }
        render()
    }

    override fun draw(canvas: Canvas) {
        val pic = picture ?: return
        val bounds = pictureBounds?.takeIf { it.width() > 0 && it.height() > 0 } ?: return
        val saved = canvas.saveLayerAlpha(0f, 0f, width, height, alpha)
        canvas.scale(width / bounds.width(), height / bounds.height())
        canvas.drawPicture(pic)
        canvas.restoreToCount(saved)
    }

    override fun release() {
        picture = null
    }

    /** Whether the point ([x], [y], on the view) falls on the sticker. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = android.graphics.Matrix()
        if (!transform.invert(inverse)) return false
        val p = floatArrayOf(x, y).also(inverse::mapPoints)
        return p[0] in 0f..width && p[1] in 0f..height
    }
}
