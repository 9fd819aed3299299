package com.dorderio.app.utilities

import com.dorderio.app.model.Size

/** A font weight as the editor page takes it: a multiple of 100 from 100 to 900 (e.g. 650 gives 700). */
fun fontWeight(weight: Int): Int = (weight.coerceIn(100, 900) + 50) / 100 * 100

/** This size scaled, keeping its shape, to fit [fraction] of [canvas] (e.g. 100 × 15 in 1000 × 1000 at 0.65: 650 × 97.5). */
fun Size.aspectFit(canvas: Size, fraction: Float): Size {
    val scale = minOf(canvas.width * fraction / width, canvas.height * fraction / height)
    return Size(width * scale, height * scale)
}
