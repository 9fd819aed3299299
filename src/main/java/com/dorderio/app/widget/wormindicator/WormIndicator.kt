/*
 * Draws a pager's page dots and a worm over the current dot that stretches toward the next dot
 * while the pager scrolls. setViewPager subscribes this view to the pager's page and adapter
 * changes. onPageScrolled stores the left page and its fraction, and onDraw derives the worm's
 * ends from them. Nothing is drawn until a pager with an adapter is set.
 */
package com.dorderio.app.widget.wormindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.primaryColor
import com.dorderio.core.util.withAlpha

/**
 * A pager's page dots: one dot per page, and a worm (a stretched dot) that crawls from the
 * selected page's dot to the next one as the pager scrolls.
 */
class WormIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs),
    ViewPager.OnPageChangeListener {
    private val dotSize = dpToPx(8f)
    private val spacing = dpToPx(8f)
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = primaryColor(context).withAlpha(80) }
    private val wormPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = primaryColor(context) }
    private val rect = RectF()
    /**
     * Width depends on the page count, so a new adapter needs a new measure.
     */
    private val adapterChangeListener = ViewPager.OnAdapterChangeListener { _, _, _ -> requestLayout(); invalidate() }

    private var pager: ViewPager? = null
    private var position = 0
    private var offset = 0f

    /**
     * Zero without a pager or adapter.
     */
    private val count: Int get() = pager?.adapter?.count ?: 0

    fun setViewPager(viewPager: ViewPager) {
        // Unsubscribes from a previous pager so it no longer moves this worm.
        pager?.removeOnPageChangeListener(this)
        pager?.removeOnAdapterChangeListener(adapterChangeListener)
        pager = viewPager
        position = viewPager.currentItem
        viewPager.addOnPageChangeListener(this)
        // The pager may get its pages later: the dots follow.
        viewPager.addOnAdapterChangeListener(adapterChangeListener)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Dots plus the gaps between them; e.g. 3 pages at 8dp give 3·8 + 2·8 = 40dp, and zero
        // pages give 0 rather than minus one gap.
        val width = (count * dotSize + (count - 1).coerceAtLeast(0) * spacing).toInt() + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = dotSize / 2
        val top = paddingTop.toFloat()
        for (i in 0 until count) {
            val left = paddingLeft + i * (dotSize + spacing)
            canvas.drawCircle(left + radius, top + radius, radius, dotPaint)
        }
        if (count == 0) return
        // The worm's head runs ahead in the first half of a scroll, its tail catches up in the second.
        val step = dotSize + spacing
        val start = paddingLeft + position * step
        // At offset 0 the worm covers just the dot; at 0.25 the head is half a step ahead; from
        // 0.5 on it reaches the next dot's right edge, while the tail moves from 0 to a full step
        // between offsets 0.5 and 1 (half a step at 0.75).
        val head = start + dotSize + step * (offset * 2).coerceAtMost(1f)
        val tail = start + step * ((offset - 0.5f) * 2).coerceIn(0f, 1f)
        rect.set(tail, top, head, top + dotSize)
        canvas.drawRoundRect(rect, radius, radius, wormPaint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Position is the page left of the scroll, and offset is the fraction of the way toward
        // the next page.
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // While a scroll is under way, onPageScrolled drives the worm, so a selection only moves
        // it at rest.
        if (offset == 0f) {
            this.position = position
            invalidate()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) requestLayout()
    }
}
