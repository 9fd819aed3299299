/*
 * Models a chosen font as a family plus a mutable style string, logging a usage event on creation
 * and deriving weight, boldness and italic support from that style.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.styleToWeight
import com.dorderio.app.utilities.isItalic

class FontSpec(
    val fontFamily: FontFamily,
    var style: String,
    val isFallback: Boolean = false,
    track: Boolean = true
) : Cloneable {
    init {
        if (track)
            Analytics.track("Font used", mapOf("familyName" to fontFamily.name))
    }

    /**
     * Passes track as false so that a copy never logs a second usage event.
     */
    public override fun clone() = FontSpec(fontFamily.clone(), style, isFallback, false)

    /**
     * Bold counts as supported only if the family has a weight-700 face with the current italic
     * state.
     */
    val boldSupported: Boolean get() = fontFamily.findMatchingFullname(700, style.isItalic()) != null
    val italicSupported: Boolean get() = fontFamily.findMatchingFullname(style.styleToWeight(), true) != null
    val isBold: Boolean get() = style.styleToWeight() >= 600
    val isItalic: Boolean get() = style.isItalic()

    val family: FontFamily get() = fontFamily

    val weight: Int get() = style.styleToWeight()
}
