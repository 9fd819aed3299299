package com.dorderio.app.model

import com.dorderio.core.base.gson

/** A width and height, of an image, a view, a page or a format. */
data class Size(var width: Float, var height: Float) {
    constructor(width: Number, height: Number) : this(width.toFloat(), height.toFloat())

    /** This size scaled up or down, keeping its ratio, to the largest that fits within bounds. */
    fun fitIn(bounds: Size): Size {
        if (width <= 0f || height <= 0f)
            return Size(bounds.width, bounds.height)
        val scale = minOf(bounds.width / width, bounds.height / height)
        return Size(width * scale, height * scale)
    }

    fun width(): Float = width

    fun height(): Float = height

    fun toJson(): String = gson.toJson(this)
}
