/*
 * A GridLayoutManager that takes its context and span count from a Recycler and then keeps only a
 * weak reference to it. Layout passes run inside Recycler.coordinateLayout. Smooth scrolls go
 * through the recycler's shared smoothScroller and are silently skipped once the recycler has been
 * collected.
 */
package com.dorderio.core.base.recycler

import android.annotation.SuppressLint
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

@SuppressLint("WrongConstant")
open class CoordinatedGridLayoutManager(
    recycler: Recycler<*>,
    orientation: Int = RecyclerView.VERTICAL
) : GridLayoutManager(recycler.contextActivity, recycler.spanCount, orientation, false) {
    private val recyclerReference = WeakReference(recycler)

    val recycler: Recycler<*>? get() = recyclerReference.get()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) =
        Recycler.coordinateLayout { super.onLayoutChildren(recycler, state) }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (recycler != null) {
            // The same scroller object is retargeted on every call rather than a new one being
            // created.
            recycler!!.smoothScroller.targetPosition = position
            startSmoothScroll(recycler!!.smoothScroller)
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
