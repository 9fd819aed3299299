/*
 * Draws section titles in the space above each item that starts a section, and thin dividers
 * between rows and, optionally, between columns of a grid. getItemOffsets reserves room for the
 * dividers and onDraw paints them in the same places, so both must follow the same rules about
 * rows and section starts. Subclasses supply drawTitle and receive precomputed bounds and text
 * coordinates. The recycler is held weakly, and both callbacks do nothing once it is gone.
 */
package com.dorderio.core.base.recycler

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.isRtl
import com.dorderio.core.base.primaryTextColor
import com.dorderio.core.base.resolveColor
import com.dorderio.core.R
import java.lang.ref.WeakReference

abstract class SectionsAndDividers(
    recycler: Recycler<*>,
    protected val defaultTitleColor: Int = recycler.context().primaryTextColor(),
    titleTextSizeSp: Float = 16f,
    private val titleSideMargin: Float = CENTER,
    private val dividerSideMargin: Float = 0f,
    private val dividerSize: Int = 0,
    private val showOrthogonalDividers: Boolean = false
) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Used as titleSideMargin to center the title horizontally. Any value of 0 or more is a
         * fixed left offset, and any other negative value becomes 0.
         */
        const val CENTER = -1f
    }

    /**
     * A weak reference keeps this decoration from holding the recycler in memory.
     */
    private val recyclerReference = WeakReference(recycler)

    val recycler: Recycler<*>?
        get() = recyclerReference.get()

    protected val textPaint = Paint()
    protected val dividerPaint = Paint().apply {
        color = recycler.context().resolveColor(R.color.gray1)
    }

    private val bounds = RectF() // Reused for every section title drawn

    init {
        textPaint.color = defaultTitleColor
        // Converts the sp size to pixels so titles follow the user's font scale.
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp, displayMetrics())
        textPaint.isAntiAlias = true
    }

    /**
     * Nothing is reserved unless dividerSize is positive.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val recycler = recycler ?: return

        if (dividerSize > 0) {
            val rtl = isRtl()
            // Layout managers that are not linear are treated as vertical. GridLayoutManager is a
            // LinearLayoutManager, so its own orientation is used.
            val vertical = recycler.layoutManager() !is LinearLayoutManager ||
                    (recycler.layoutManager() as LinearLayoutManager).orientation == LinearLayoutManager.VERTICAL
            val spanCount = recycler.spanCount()
            val position = parent.getChildAdapterPosition(view)
            val adjustedPosition = recycler.adjustPosition(position)

            // Skips views with no matching item, such as a NO_POSITION of -1 during removal.
            if (adjustedPosition !in 0..<recycler.items.size)
                return

            var spanIndex = 0

            // Without a span size lookup, every item is treated as being in column 0.
            recycler.spanSizeLookup()?.let { spanSizeLookup ->
                spanIndex = spanSizeLookup.getSpanIndex(position, spanCount)
            }

            // Index of the first item in the next row, assuming one span per item. Example: with 3
            // spans, item 4 in span 1 gives 4 - 1 + 3 = 6.
            val nextPosition = (adjustedPosition - spanIndex) + spanCount

            // There is no divider after the last row or before a row that starts a section.
            if (
                nextPosition < recycler.items.size &&
                !recycler.startsSection(nextPosition)
            ) {
                if (vertical)
                    outRect.bottom += dividerSize
                else if (rtl)
                    outRect.left += dividerSize
                else
                    outRect.right += dividerSize
            }

            // Column gaps are added only in grids, and never after the last column.
            if (showOrthogonalDividers) {
                recycler.spanSizeLookup()?.let {
                    if (spanIndex < spanCount - 1) {
                        if (!vertical)
                            outRect.bottom += dividerSize
                        else if (rtl)
                            outRect.left += dividerSize
                        else
                            outRect.right += dividerSize
                    }
                }
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val recycler = recycler ?: return
        val rtl = isRtl()
        val vertical = recycler.layoutManager() !is LinearLayoutManager ||
                (recycler.layoutManager() as LinearLayoutManager).orientation == LinearLayoutManager.VERTICAL
        val spanCount = recycler.spanCount()

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val adjustedPosition = recycler.adjustPosition(position)

            if (adjustedPosition !in 0..<recycler.items.size)
                continue

            // RecyclerView child layout params extend MarginLayoutParams, so margins can be read
            // here.
            val childParams = child.layoutParams as ViewGroup.MarginLayoutParams
            val sideX = if (rtl)
                child.right - childParams.rightMargin
            else
                child.left - childParams.leftMargin
            // The leading edge includes the translation, so titles and dividers follow items while
            // they animate.
            val x = sideX + child.translationX
            val y = child.top - childParams.topMargin + child.translationY

            if (recycler.startsSection(adjustedPosition)) {
                val title = recycler.sectionTitle(adjustedPosition)
                val headerHeight = recycler.sectionHeaderHeight(adjustedPosition)
                // The title band spans the full canvas width and takes the header height just
                // above the child's top margin.
                bounds.top = y - headerHeight
                bounds.bottom = y
                bounds.left = 0f
                bounds.right = c.width.toFloat()
                // This x is local to the title and hides the child's edge x, which the dividers
                // below still use.
                val x = when {
                    titleSideMargin == CENTER && title != null -> {
                        val w = bounds.width()
                        w / 2 - textPaint.measureText(title) / 2
                    }
                    titleSideMargin >= 0 -> titleSideMargin
                    else -> 0f
                }
                // Turns the band's vertical center into a text baseline. Example: top 0, height
                // 40, ascent -15 and descent 5 give 20 - 2.5 + 7.5 = 25.
                val y = bounds.top + bounds.height() / 2 - textPaint.descent() / 2 - textPaint.ascent() / 2

                drawTitle(c, adjustedPosition, bounds, title, x, y)
            }

            if (dividerSize > 0) {
                var spanIndex = 0

                recycler.spanSizeLookup()?.let { spanSizeLookup ->
                    spanIndex = spanSizeLookup.getSpanIndex(position, spanCount)
                }

                val nextPosition = (adjustedPosition - spanIndex) + spanCount
                val childW = child.width
                val childH = child.height

                // Only the first column draws the row divider, and it spans the full canvas width,
                // so each row is drawn once.
                if (
                    spanIndex == 0 &&
                    nextPosition < recycler.items.size &&
                    !recycler.startsSection(nextPosition)
                ) {
                    if (vertical)
                        c.drawRect(dividerSideMargin, y + childH, c.width - dividerSideMargin, y + childH + dividerSize, dividerPaint)
                    else if (rtl)
                        // In RTL, x is the child's right edge, so the divider goes to the left of
                        // child.right - childW.
                        c.drawRect(x - childW - dividerSize, dividerSideMargin, x - childW, c.height - dividerSideMargin, dividerPaint)
                    else
                        c.drawRect(x + childW, dividerSideMargin, x + childW + dividerSize, c.height - dividerSideMargin, dividerPaint)
                }

                // Insets the column lines by at least dividerSize so they stop short of the row
                // dividers.
                val orthogonalDividerMargin = maxOf(dividerSideMargin, dividerSize.toFloat())

                if (showOrthogonalDividers) {
                    recycler.spanSizeLookup()?.let {
                        if (spanIndex < spanCount - 1) {
                            if (vertical && rtl)
                                c.drawRect(x - childW - dividerSize, y + orthogonalDividerMargin, x - childW, y + childH - orthogonalDividerMargin, dividerPaint)
                            else if (vertical)
                                c.drawRect(x + childW, y + orthogonalDividerMargin, x + childW + dividerSize, y + childH - orthogonalDividerMargin, dividerPaint)
                            else if (rtl)
                                c.drawRect(x - childW + orthogonalDividerMargin, y + childH, x - orthogonalDividerMargin, y + childH + dividerSize, dividerPaint)
                            else
                                c.drawRect(x + orthogonalDividerMargin, y + childH, x + childW - orthogonalDividerMargin, y + childH + dividerSize, dividerPaint)
                        }
                    }
                }
            }
        }
    }

    /**
     * titleTopMargin is the text baseline. The same RectF is reused and overwritten for the next
     * title, so it must not be kept.
     */
    protected abstract fun drawTitle(canvas: Canvas, position: Int, outerBounds: RectF, title: String?, titleLeft: Float, titleTopMargin: Float)
}
