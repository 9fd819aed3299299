/*
 * Draws a line under each row except the adapter's last: getItemOffsets reserves height px below
 * every row, and onDraw paints into that gap for each child shown.
 */
package com.dorderio.core.base.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A line of [height] px under each row but the last, inset [marginStart] px from the start. */
class DividerDecoration(context: Context, private val marginStart: Float = 0f, private val height: Int = 1) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = 0x1F000000 }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last row also gets this gap; only onDraw skips it.
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // With 10 items, position 9 gets no line.
            if (parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
            c.drawRect(child.left + marginStart, child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
