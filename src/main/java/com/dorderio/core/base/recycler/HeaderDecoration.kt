package com.dorderio.core.base.recycler

import android.graphics.Canvas
import android.graphics.RectF
import com.dorderio.core.base.dpToPx

/** Section titles in plain text above each section of [recycler]'s list, [sideMarginDp] from its side. */
class HeaderDecoration(recycler: Recycler<*>, sideMarginDp: Int) :
    SectionsAndDividers(recycler, titleTextSizeSp = 14f, titleSideMargin = dpToPx(sideMarginDp.toFloat())) {

    override fun drawTitle(canvas: Canvas, position: Int, outerBounds: RectF, title: String?, titleLeft: Float, titleTopMargin: Float) {
        title ?: return
        canvas.drawText(title, titleLeft, outerBounds.top + titleTopMargin - textPaint.descent(), textPaint)
    }
}
