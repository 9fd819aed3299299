package com.dorderio.app.widget.stickerView

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Something placed on a design as a sticker, that draws itself onto a canvas from its top-left corner.
 * On a [StickerView] it is placed by its [transform] (position, scale, rotation) and keeps the id of the
 * design's element it shows.
 */
abstract class Sticker {
    abstract fun draw(canvas: Canvas)

    /** Where the sticker stands on its view: moved, scaled and turned from its top-left corner. */
    val transform = Matrix()

    /** The id of the design's element the sticker shows; null for one not saved yet. */
    var elementId: String? = null

    /** This sticker's own id (its element's once it has one). */
    private val ownId = java.util.UUID.randomUUID().toString()

    /** How opaque it is drawn, 0..255. */
    var alpha = 0xFF

    fun id(): String = elementId ?: ownId

    fun elementId(): String? = elementId

    fun getMatrix(): Matrix = Matrix(transform)

    fun matrix(): Matrix = Matrix(transform)

    fun setMatrix(m: Matrix) = transform.set(m)

    private fun values() = FloatArray(9).also(transform::getValues)

    /** Its scale on the view (the length its unit x side is drawn at). */
    val scale: Float
        get() = values().let { Math.hypot(it[Matrix.MSCALE_X].toDouble(), it[Matrix.MSKEW_Y].toDouble()).toFloat() }

    /** Its top-left corner on the view. */
    fun position(): PointF = values().let { PointF(it[Matrix.MTRANS_X], it[Matrix.MTRANS_Y]) }

    /** How far it is turned, in degrees. */
    fun rotation(): Float = values().let { Math.toDegrees(Math.atan2(it[Matrix.MSKEW_Y].toDouble(), it[Matrix.MSCALE_X].toDouble())).toFloat() }

    open fun applyAlpha(alpha: Int) {
        this.alpha = alpha
    }

    /** Lets go of what the sticker holds to draw itself. */
    open fun release() {}
}
