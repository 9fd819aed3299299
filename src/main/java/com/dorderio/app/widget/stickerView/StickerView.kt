package com.dorderio.app.widget.stickerView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The canvas of the sticker editor: draws its [stickers] in order, each by its matrix; a tap selects
 * the top sticker under it ([onStickerSelected]); a drag moves one ([onStickerMoved]).
 */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val stickers = mutableListOf<Sticker>()

    var selected: Sticker? = null
        private set

    /** The sticker being edited: the selected one. */
    val currentSticker: Sticker? get() = selected

    /** Told of each sticker added ([added] true) or removed, unless the change asks not to. */
    var onStickersChanged: ((Sticker, added: Boolean) -> Unit)? = null
    var onStickerSelected: ((Sticker?) -> Unit)? = null

    fun addSticker(sticker: Sticker) = addSticker(stickers.size, sticker, true, false)

    /** Puts [sticker] at [index] (the end when beyond), selected if [select]; [silent] tells no one. */
    fun addSticker(index: Int, sticker: Sticker, select: Boolean, silent: Boolean) {
        stickers.add(index.coerceIn(0, stickers.size), sticker)
        if (select) select(sticker)
        if (!silent) onStickersChanged?.invoke(sticker, true)
        invalidate()
    }

    /**
     * Takes [sticker] off; the selection goes if it was the selected one, unless [keepSelection]. [silent]
     * tells no one, and [release] lets the sticker go. False when it was not there.
     */
    fun removeSticker(sticker: Sticker, keepSelection: Boolean, release: Boolean, silent: Boolean): Boolean {
        if (!stickers.remove(sticker)) return false
        if (selected === sticker && !keepSelection) select(null)
        if (!silent) onStickersChanged?.invoke(sticker, false)
        if (release) sticker.release()
        invalidate()
        return true
    }

    fun remove(sticker: Sticker) = removeSticker(sticker, false, false, false)

    /** Puts [sticker] in the place of the one at [index], selected if [select]. */
    fun replaceSticker(index: Int, sticker: Sticker, select: Boolean) {
        if (index !in stickers.indices) return
        stickers[index] = sticker
        if (select) select(sticker)
        invalidate()
    }

    fun select(sticker: Sticker?) {
        selected = sticker
        onStickerSelected?.invoke(sticker)
    }

    fun stickerMatrix(sticker: Sticker): Matrix = sticker.getMatrix()

    fun setMatrix(sticker: Sticker, matrix: Matrix) = sticker.setMatrix(matrix)

    /** Moves [sticker]'s top-left corner to [position]. */
    fun setPosition(sticker: Sticker, position: PointF) {
        val at = sticker.position()
        sticker.transform.postTranslate(position.x - at.x, position.y - at.y)
    }

    /** Turns [sticker] by [degrees] about its top-left corner. */
    fun rotate(sticker: Sticker, degrees: Float) {
        val at = sticker.position()
        sticker.transform.postRotate(degrees, at.x, at.y)
    }

    fun setRotation(sticker: Sticker, degrees: Float) = rotate(sticker, degrees)

    /** After a text sticker changed size, moves it back inside the view where its new box runs past the right or bottom edge. */
    fun updateStickerBounds(sticker: TextSticker) {
        if (width <= 0 || height <= 0) return
        val box = android.graphics.RectF(0f, 0f, sticker.width.toFloat(), sticker.height.toFloat()).also(sticker.transform::mapRect)
        val dx = if (box.right > width) maxOf(width - box.right, -box.left) else 0f
        val dy = if (box.bottom > height) maxOf(height - box.bottom, -box.top) else 0f
        if (dx != 0f || dy != 0f) sticker.transform.postTranslate(dx, dy)
    }

    /** Sets [sticker]'s text in [width] (its box keeps that width). */
    fun setStickerWidth(sticker: TextSticker, width: Int) {
        sticker.fixedWidth = width
        updateStickerBounds(sticker)
    }

    /** Scales [sticker] about its top-left corner by [delta] more (or less) than its scale now. */
    fun adjustStickerScale(sticker: Sticker, delta: Float) {
        val scale = sticker.scale
        if (scale <= 0f) return
        val at = sticker.position()
        sticker.transform.postScale((scale + delta) / scale, (scale + delta) / scale, at.x, at.y)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        stickers.forEach { sticker ->
            val saved = canvas.save()
            canvas.concat(sticker.transform)
            sticker.draw(canvas)
            canvas.restoreToCount(saved)
        }
    }

    /** Told of a sticker dragged to a new place, once the finger lifts. */
    var onStickerMoved: ((Sticker) -> Unit)? = null
    private var dragged: Sticker? = null
    private var last = PointF()
    private var moved = false

    /** A finger drags the sticker it went down on; lifted, it selects the top sticker under it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { dragged = stickerAt(event.x, event.y); moved = false }
            MotionEvent.ACTION_MOVE -> dragged?.let { it.transform.postTranslate(event.x - last.x, event.y - last.y); moved = true; invalidate() }
            MotionEvent.ACTION_UP -> {
                select(stickerAt(event.x, event.y))
                dragged?.takeIf { moved }?.let { onStickerMoved?.invoke(it) }
                dragged = null
            }
        }
        last = PointF(event.x, event.y)
        return true
    }

    private fun stickerAt(x: Float, y: Float) = stickers.lastOrNull { ((it as? DrawableSticker)?.contains(x, y) ?: (it as? TextSticker)?.contains(x, y)) == true }
}
