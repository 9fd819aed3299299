package com.dorderio.app.layout

/**
 * The width-to-height ratios images are shown in: FitXYImageView shows an image no wider than 2:1 (its own
 * bound) and no taller than [min], the same bound turned upright (1:2).
 */
object ImageRatios {
    @JvmStatic
    fun min(): Double = 0.5
}
