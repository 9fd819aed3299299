package com.dorderio.core.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import com.dorderio.core.base.brandColor
import com.dorderio.core.base.isBrandedApp
import com.dorderio.core.base.whitelabelColor
import kotlin.math.roundToInt

/** Tints [editText]'s line with the brand colour in a branded (whitelabel) build, or in any build when [force]d. */
fun applyWhitelabelTo(editText: EditText, force: Boolean = false) {
    if (force || isBrandedApp)
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(editText.context.brandColor))
}

/** This colour with [alpha] (0-255) as its alpha. */
fun Int.addAlpha(alpha: Int): Int = (this and 0xFFFFFF) or (alpha shl 24)

/** Whether this whitelabel colour may stand for [color]: a colour with a hue (not a grey, white or black). */
fun Int.isCompatibleColor(color: Int): Boolean =
    FloatArray(3).also { Color.colorToHSV(color, it) }.let { it[1] > 0.1f && it[2] > 0.1f }

/** The checked state in [color], the others as [original] (or grey). */
private fun checkedTint(color: Int, original: ColorStateList?) =
    ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(color, original?.defaultColor ?: Color.LTGRAY))

/** In a branded build hands [apply] the thumb tint of [view] with the whitelabel colour when checked; whether it did. */
fun applyWhitelabelThumb(view: View, context: Context, original: ColorStateList?, apply: (ColorStateList) -> Unit): Boolean {
    val color = context.whitelabelColor ?: return false
    apply(checkedTint(color, original))
    return true
}

fun applyWhitelabelThumb(view: View, original: ColorStateList?, apply: (ColorStateList) -> Unit): Boolean =
    applyWhitelabelThumb(view, view.context, original, apply)

/** The track tint: the whitelabel colour at [alpha] (0-1) when checked. */
fun applyWhitelabelTrack(view: View, context: Context, alpha: Float, original: ColorStateList?, apply: (ColorStateList) -> Unit) {
    val color = context.whitelabelColor ?: return
    apply(checkedTint(color.addAlpha((alpha * 255).roundToInt()), original))
}
