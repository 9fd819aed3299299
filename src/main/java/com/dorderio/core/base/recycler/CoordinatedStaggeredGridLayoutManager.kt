package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.lang.ref.WeakReference

/**
 * Staggered grid layout manager that only keeps a weak reference to its [Recycler] and runs its layout passes through it.
 */
open class CoordinatedStaggeredGridLayoutManager(
    recycler: Recycler<*>,
    orientation: Int = RecyclerView.VERTICAL
  ) : StaggeredGridLayoutManager(recycler.spanCount, orientation) {

    /**
     * Only a weak reference is kept so this manager never keeps the recycler alive; once it is
     * collected, the recycler property returns null.
     */
    private val recyclerReference = WeakReference(recycler)

    val recycler: Recycler<*>?
        get() = recyclerReference.get()

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    @Suppress("KotlinConstantConditions")
    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        // Only the superclass failure with the exact out-of-range -1 message is swallowed; any
        // other exception propagates unchanged.
        try {
            super.onItemsRemoved(recyclerView, positionStart, itemCount)
        } catch (e: ArrayIndexOutOfBoundsException) {
            if (e.message != "Array index out of range: -1") // Rethrow if the message is different to the one we know we want to ignore as it may indicate a different issue
                throw e
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // The layout pass is handed to the recycler so it can decide when to run it
        Recycler.coordinateLayout {
            super.onLayoutChildren(
                recycler,
                state
            )
        }
    }

    @Suppress("KotlinConstantConditions")
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        // The weak reference is read once so the null check and both uses below see the same
        // object; if it was collected, no scroll starts.
        val recycler = recycler

        if (recycler != null) {
            // The recycler's single smooth scroller is reused, so its target is set before each
            // start.
            recycler.smoothScroller.targetPosition = position
            startSmoothScroll(recycler.smoothScroller)
        }
    }
}
