package com.dorderio.app.widget

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A tappable span drawn in [color], with [linkColor] as the paint's link colour; [flags] are Paint
 * flags added to the text (e.g. Paint.UNDERLINE_TEXT_FLAG, 0 for none). Subclasses handle the tap.
 */
abstract class ColoredClickSpan(
    private val color: Int,
    private val linkColor: Int,
    private val flags: Int
) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.linkColor = linkColor
        ds.color = color
        ds.flags = ds.flags or flags
    }
}
