package com.dorderio.core.base

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes the list usable inside a scroll view: it hands no nested scroll to it, and while it can
 * still scroll [horizontal]ly or [vertical]ly itself, the scroll views around it don't take its drag.
 */
fun RecyclerView.fixForScrollViews(horizontal: Boolean, vertical: Boolean) {
    isNestedScrollingEnabled = false
    addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_DOWN)
                rv.parent?.requestDisallowInterceptTouchEvent(
                    horizontal && (rv.canScrollHorizontally(1) || rv.canScrollHorizontally(-1)) ||
                        vertical && (rv.canScrollVertically(1) || rv.canScrollVertically(-1))
                )
            return false
        }
    })
}
