/*
 * Gives the space one color circle takes: its diameter plus a margin on each side.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.dimen
import com.dorderio.pdf.R

object ColorItemSize : () -> Int {
    override fun invoke(): Int = dimen(R.dimen.color_circle_diameter) + 2 * dimen(R.dimen.color_circle_margin)
}
