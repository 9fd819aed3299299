/*
 * Clickable span that passes the same color for both color arguments and forwards each clicked
 * widget to action.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.widget.ColoredClickSpan

class LinkSpan(
    color: Int,
    private val action: (View) -> Unit,
    flags: Int
) : ColoredClickSpan(
    color,
    color,
    flags
) {
    override fun onClick(widget: View) = action(widget)
}
