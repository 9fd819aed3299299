/*
 * Auto-scrolls a root list while a drag hovers near its top or bottom edge. Each drag-location
 * event stores the pointer's screen Y, derives a scroll delta from edge zones, scrolls once and
 * posts a runnable that repeats every 40 ms until the delta is zero. Drag end clears the Y and
 * cancels the runnable. The root list is the parent fragment's Recycler if it is one, else the
 * given recycler; both are held weakly and ignored once released.
 */
package com.dorderio.app.fragments

import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.ErrorReporter
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

open class ScrollOnDragListener(recycler: Recycler<*>) : View.OnDragListener {

    companion object {
        /**
         * Shared by every instance, so any listener's runnable reads the latest Y recorded by any
         * listener.
         */
        private var dragYOnScreen = 0
    }

    private var navigationBarHeight: Int = 0
    protected val recyclerReference: WeakReference<Recycler<*>> = WeakReference(recycler)
    private val rootRecyclerReference: WeakReference<Recycler<*>> = WeakReference(
        (recycler.fragment?.parentFragment as? Recycler<*>) ?: recycler
    )

    private val upThreshold = dpToPx(48)
    /**
     * The bottom zone grows by the navigation bar height from the window insets, so it stays above
     * the bar.
     */
    private val downThreshold: Int
        get() = upThreshold + navigationBarHeight

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-reads the delta on each run rather than keeping the first value, so scrolling slows,
     * speeds up or stops as the list moves under a still pointer.
     */
    private val autoScroll = object : Runnable {
        override fun run() {
            val delta = currentScrollY

            if (delta != 0) {
                rootRecyclerView?.scrollBy(0, delta)
                handler.postDelayed(this, 40)
            } else {
                handler.removeCallbacks(this)
            }
        }
    }

    protected val recyclerView: RecyclerView?
        get() = recyclerReference.get()?.takeUnless { it.isRecyclerViewReleased }?.recyclerView

    private val rootRecyclerView: RecyclerView?
        get() = rootRecyclerReference.get()?.takeUnless { it.isRecyclerViewReleased }?.recyclerView

    init {
        if (!recycler.isRecyclerViewReleased)
            recycler.recyclerView.setOnApplyWindowInsets { navigationBarHeight = it.systemWindowInsetBottom }
    }

    private val scrollLocation = IntArray(2)

    // Scroll amount needed while the drag is near the top or bottom edge of the root list
    private val currentScrollY: Int
        get() {
            val rv: RecyclerView = rootRecyclerView ?: return 0
            val subRv: RecyclerView = this@ScrollOnDragListener.recyclerView ?: return 0

            // For a nested list, the drag must lie vertically inside that sub list, or no scroll
            // happens.
            if (subRv != rv) {
                subRv.getLocationOnScreen(scrollLocation)
                val yOnScreen = dragYOnScreen - scrollLocation[1]

                if (yOnScreen !in 0..subRv.height)
                    return 0
            }

            rv.getLocationOnScreen(scrollLocation)
            val yOnScreen = dragYOnScreen - scrollLocation[1]

            // The delta grows with depth into a zone: with upThreshold at 144 px, a Y of 100 gives
            // -44 (scroll up), and a Y of 0 gives -144.
            return when {
                yOnScreen < upThreshold ->
                    yOnScreen - upThreshold
                yOnScreen > rv.height - downThreshold ->
                    (yOnScreen - rv.height) + downThreshold
                else ->
                    0
            }
        }

    fun updateNavigationBarHeight(bottom: Int) {
        navigationBarHeight = bottom
    }

    private val dragLocation = IntArray(2)

    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        if (view != null && event != null && event.action == DragEvent.ACTION_DRAG_LOCATION) {
            try {
                view.getLocationOnScreen(dragLocation)
                dragYOnScreen = dragLocation[1] + event.y.toInt()

                // Removing first keeps at most one pending autoScroll, however fast location
                // events arrive.
                handler.removeCallbacks(autoScroll)
                val delta = currentScrollY
                if (delta != 0) {
                    handler.postDelayed(autoScroll, 40)
                    rootRecyclerView?.scrollBy(0, delta)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown; any other error is logged so a failed scroll does not
                // break the drag.
                if (e is CancellationException)
                    throw e

                ErrorReporter.log(6, e)
            }
        } else if (event != null && event.action == DragEvent.ACTION_DRAG_ENDED) {
            dragYOnScreen = 0

            handler.removeCallbacks(autoScroll)
        }

        // Returning true for the start and enter actions keeps this view receiving the later drag
        // events.
        return event?.action == DragEvent.ACTION_DRAG_STARTED || event?.action == DragEvent.ACTION_DRAG_ENTERED
    }
}
