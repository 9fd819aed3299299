/*
 * Highlights and resolves drop targets among the items of a RecyclerView while a view is dragged
 * over it, and reports a finished drop as an event. Implementers supply the recycler and storage
 * for lastDropView, and view holders that implement DropProvider become targets that decide hits
 * through isHit. onDrag pulses every target when a drag starts and keeps at most one target
 * selected and scaled up as the pointer moves. When the drag ends it resets scale and selection on
 * all targets, and on a drop it sends the dragged local state together with the target's parent.
 * startDrag begins a drag with the item as local state, so isHit can compare that item with each
 * target's parent.
 */
package com.dorderio.app.fragments

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Build
import android.view.DragEvent
import android.view.View
import android.view.ViewParent
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Event
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.log
import java.util.concurrent.CancellationException

interface FolderDragListener : View.OnDragListener {

    /**
     * Implemented by view holders to act as drop targets; the default parent is null, nulls are
     * accepted, and the highlight scale is 1.2.
     */
    interface DropProvider {
        val parent: Any?
            get() = null
        val highlightScale: Float
            get() = 1.2f
        val dropAtView: View?
            get() = null
        val allowNullParent: Boolean
            get() = true

        /**
         * A hit needs a dragged local state that differs from this target's parent, and a non-null
         * parent unless null parents are allowed. Without a dropAtView the whole item counts as
         * hit, so only a dropAtView gets a bounds check.
         */
        fun isHit(event: DragEvent, recyclerView: RecyclerView, itemView: View, dropView: View = dropAtView ?: itemView): Boolean {
            if (event.localState != null && event.localState != parent && (parent != null || allowNullParent)) {
                if (dropAtView != null) {
                    // Sum up the offsets of the drop view and its ancestors until an enclosing RecyclerView other than this one
                    var x = dropView.left
                    var y = dropView.top
                    var ancestor: ViewParent? = dropView.parent
                    var parent: ViewParent? = ancestor?.parent
                    // The loop also adds the offsets of this RecyclerView itself and stops at the
                    // first other RecyclerView, so x and y are measured in the same frame that
                    // getItemView uses.
                    while (ancestor != null && (ancestor == recyclerView || ancestor !is RecyclerView)) {
                        val ancestorView = ancestor as View
                        x += ancestorView.left
                        y += ancestorView.top

                        ancestor = parent
                        parent = parent?.parent
                    }

                    val maxX = dropView.width + x
                    val maxY = dropView.height + y

                    // Bounds are inclusive. For example, a 50-wide view at left 10, inside an item
                    // at 0 whose outer ancestor sits at 20, spans 30..80, so event.x 80 still
                    // hits.
                    return x <= event.x && event.x <= maxX && y <= event.y && event.y <= maxY
                } else {
                    return true
                }
            } else {
                return false
            }
        }
    }

    /**
     * Source of the RecyclerView; while it is released, every lookup here yields no item and no
     * targets.
     */
    val recycler: Recycler<*>?

    private val recyclerView: RecyclerView? get() = recycler?.takeUnless { it.isRecyclerViewReleased }?.recyclerView

    /**
     * The single target currently selected and scaled up; the pointer handling and the reset
     * helpers read and clear it.
     */
    var lastDropView: View?

    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        if (event == null) return false
        return when (event.action) {
            // Returns true from forEachDropView, which is what keeps this listener receiving the
            // rest of the drag.
            DragEvent.ACTION_DRAG_STARTED -> {
                forEachDropView(v, true) { dropView, dropProvider ->
                    ObjectAnimator.ofPropertyValuesHolder(
                        dropView,
                        PropertyValuesHolder.ofFloat("scaleX", dropProvider.highlightScale),
                        PropertyValuesHolder.ofFloat("scaleY", dropProvider.highlightScale)
                    ).apply {
                        duration = 200L
                        // One repeat in REVERSE mode grows each target to its highlight scale and
                        // shrinks it back, 200 ms each way.
                        repeatCount = 1
                        repeatMode = ObjectAnimator.REVERSE
                        start()
                    }
                }
            }
            DragEvent.ACTION_DRAG_LOCATION,
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> {
                val itemView = getItemView(v, event)

                // Returns true only for ACTION_DRAG_ENTERED, as every branch below does.
                if (itemView == null) {
                    // Not over any item of the RecyclerView
                    deselectLastDropView(event.action == DragEvent.ACTION_DRAG_ENTERED)
                } else {
                    val recyclerView = recyclerView
                    val viewHolder = recyclerView?.getChildViewHolder(itemView)
                    val dropView = viewHolder.let { it as? DropProvider }.let { it?.dropAtView ?: itemView }
                    // True only when the target has no separate dropAtView and is already
                    // selected, which skips the hit test and the animation.
                    val alreadyHit = dropView == lastDropView && dropView == itemView

                    if (!alreadyHit) {
                        // EXITED never counts as a hit, so leaving the view deselects the current
                        // target.
                        val hit = event.action != DragEvent.ACTION_DRAG_EXITED &&
                                viewHolder.let { it as? DropProvider }?.isHit(event, recyclerView!!, itemView, dropView) ?: false

                        if (hit) {
                            // Reselecting the same target does nothing, so it is not animated
                            // again on every location event.
                            if (dropView != lastDropView) {
                                deselectLastDropView()

                                dropView.isSelected = true

                                ObjectAnimator.ofPropertyValuesHolder(
                                    dropView,
                                    PropertyValuesHolder.ofFloat("scaleX", viewHolder.let { it as? DropProvider }?.highlightScale ?: 1f),
                                    PropertyValuesHolder.ofFloat("scaleY", viewHolder.let { it as? DropProvider }?.highlightScale ?: 1f)
                                ).apply {
                                    duration = 200L
                                    start()
                                }

                                lastDropView = dropView
                                event.action == DragEvent.ACTION_DRAG_ENTERED
                            } else {
                                event.action == DragEvent.ACTION_DRAG_ENTERED
                            }
                        } else {
                            deselectLastDropView()
                            event.action == DragEvent.ACTION_DRAG_ENTERED
                        }
                    } else {
                        event.action == DragEvent.ACTION_DRAG_ENTERED
                    }
                }
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                // Resets every target except the dragged view and clears lastDropView; the false
                // result comes from forEachDropView.
                forEachDropView(v) { dropView, _ ->
                    dropView.scaleX = 1f
                    dropView.scaleY = 1f
                    dropView.isSelected = false
                }
            }
            DragEvent.ACTION_DROP -> {
                val itemView = getItemView(v, event)

                if (itemView != null) {
                    val recyclerView = recyclerView
                    val viewHolder = recyclerView?.getChildViewHolder(itemView)

                    // The hit test here uses its default dropView, the holder's dropAtView or else
                    // the item.
                    if (viewHolder is DropProvider && viewHolder.isHit(event, recyclerView!!, itemView))
                        // The event carries the dragged local state and the target's parent.
                        Event("cmdUpdateParentIdOfElement", null, 0, null, event.localState, viewHolder.parent).send()
                }

                // ACTION_DROP always returns false, even after the event is sent.
                false
            }
            else -> false
        }
    }

    /**
     * Visits only the children the RecyclerView currently has attached, and skips the dragged view
     * and holders that are not DropProvider. Its return value becomes the onDrag result, and
     * lastDropView is kept only for the start of a drag.
     */
    private fun forEachDropView(draggedView: View?, startDrag: Boolean = false, action: (View, DropProvider) -> Unit): Boolean {
        recyclerView?.forEachIndexed { _, item ->
            if (item != draggedView) {
                recyclerView?.getChildViewHolder(item).let { it as? DropProvider }?.let { dropProvider ->
                    action(dropProvider.dropAtView ?: item, dropProvider)
                }
            }
        }

        if (!startDrag)
            lastDropView = null

        return startDrag
    }

    /**
     * Returns enterDrag so callers can pass through the ENTERED result.
     */
    private fun deselectLastDropView(enterDrag: Boolean = false): Boolean {
        lastDropView?.isSelected = false

        lastDropView?.let { lastDropView ->
            ObjectAnimator.ofPropertyValuesHolder(
                lastDropView,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f)
            ).apply {
                duration = 200L
                start()
            }
        }

        lastDropView = null

        return enterDrag
    }

    /**
     * Finds the item under the pointer and returns null when there is none or when it is the
     * dragged view.
     */
    private fun getItemView(draggedView: View?, event: DragEvent): View? {
        val recyclerView = recyclerView

        if (recyclerView != null) {
            // Positions found by findChildViewUnder() are relative to the RecyclerView, but event.x and event.y are relative to this view, so subtract the offset of the ancestor inside the enclosing RecyclerView
            val padding = (
                    if (this is Fragment) {
                        // Climbs to the direct child of the enclosing RecyclerView; if the
                        // RecyclerView's own parent is a RecyclerView, the RecyclerView itself is
                        // that child.
                        var ancestor: ViewParent = recyclerView
                        var parent = recyclerView.parent
                        while (parent !is RecyclerView) {
                            ancestor = parent!!
                            parent = ancestor.parent
                        }
                        ancestor as View
                    } else {
                        null
                    }
                    )

            // For example, with that child at left 20 and top 300, an event at (50, 420) looks up
            // (30, 120); outside a Fragment, the event coordinates are used unchanged.
            val itemView = recyclerView.findChildViewUnder(event.x - (padding?.left ?: 0), event.y - (padding?.top ?: 0))

            return itemView.takeUnless { it == draggedView }
        } else {
            return null
        }
    }

    companion object {
        /**
         * Returns null on success and otherwise the caught error, after logging it.
         */
        fun startDrag(recycler: Recycler<*>, v: View, item: Any): Throwable? {
            var error: Throwable? = null
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The item becomes the drag's local state, which onDrag and isHit later read
                    // through event.localState.
                    v.startDragAndDrop(null, View.DragShadowBuilder(v), item, 0)
                } else {
                    @Suppress("DEPRECATION")
                    v.startDrag(null, View.DragShadowBuilder(v), item, 0)
                }

                recycler.onDragStarted(0)
            } catch (t: Throwable) {
                error = t
                // Cancellation is rethrown rather than returned, so a cancelled coroutine still
                // stops.
                if (t is CancellationException) throw t
                log(6, t)
            }
            return error
        }
    }
}
