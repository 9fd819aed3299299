/*
 * Runs a view callback once the view's layout is usable, either right away or from a global-layout
 * or pre-draw listener. Each entry point first checks whether the toolbar activity (if any) is
 * active and not deferring layout, whether an optional condition holds, and whether an optional
 * fragment is alive. If these pass, the callback runs synchronously. Otherwise it registers a
 * tree-observer listener and a detach listener in a holder, which drops them once the view, its
 * activity or its fragment is gone, or after the first run unless continuous.
 */
package com.dorderio.core.util

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.dorderio.core.base.findActivity
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

/**
 * True only after a layout pass with at least one nonzero dimension, so a 0x100 view counts but a
 * 0x0 one does not.
 */
val View.laidOut: Boolean
    get() =
        try {
            isLaidOut && (width > 0 || height > 0)
        } catch (t: Throwable) {
            // Coroutine cancellation is rethrown unlogged so the cancelling caller still sees it.
            if (t is CancellationException)
                throw t

            log(Log.ERROR, t)

            // For any other failure, size alone decides after logging.
            width > 0 || height > 0
        }

fun <V : View> V.onGlobalLayout(
    fragment: Fragment?,
    condition: (V.() -> Boolean)? = null,
    continuous: Boolean = false,
    onLayout: V.() -> Unit
): LayoutListenerHolder? {
    // A fragment whose root view tag carries this marker runs layout changes right away
    if (fragment?.view?.tag?.toString()?.contains("EXECUTE_LAYOUT_CHANGES_IMMEDIATELY") == true) {
        onLayout()
        return null
    } else {
        // One-shot fast path: with no toolbar activity or an active, non-deferring one, a passing
        // condition and a live or absent fragment, the callback runs now and null is returned, so
        // there is no holder to cancel.
        if (!continuous && (findToolbarActivity()?.let { !it.isLayoutDeferred && it.isActive } != false) && (condition == null || condition()) && fragment?.isAlive != false) {
            onLayout()
            return null
        }

        val holder = LayoutListenerHolder()

        val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Weak references stop the observer registration from keeping the view or fragment
            // alive.
            val refView = WeakReference(this@onGlobalLayout)
            val refFragment = fragment?.let { WeakReference(it) }

            override fun onGlobalLayout() {
                val view = refView.get()

                // Once the view is collected or its activity or fragment is dead, the listener
                // unregisters and the callback never runs.
                if (view == null || view.isViewDead(refFragment)) {
                    holder.unregisterListeners(view, this)
                    return
                }

                // A null isActive, meaning no toolbar activity was found, counts as active.
                if (view.findToolbarActivity()?.isActive.let { it == null || it }) {
                    if (condition == null || condition(view)) {
                        // Clearing the deferral flag stops it from blocking immediate runs in
                        // later calls for this activity.
                        view.findToolbarActivity()?.isLayoutDeferred = false
                        // In continuous mode the listener stays, and the callback repeats on every
                        // layout pass that meets the condition.
                        if (!continuous)
                            holder.unregisterListeners(view, this)

                        onLayout(view)
                    }
                }
            }
        }

        val attacheListener = object : View.OnAttachStateChangeListener {
            // Detaching from the window ends the wait through the holder, and nothing re-registers
            // on reattach.
            override fun onViewDetachedFromWindow(v: View) {
                holder.unregisterListeners(v, onAttachStateChange = this)
            }

            override fun onViewAttachedToWindow(v: View) {
                // Do nothing
            }
        }

        holder.setListeners(globalListener, attacheListener)

        // A continuous request also runs once up front when the same checks pass, then again on
        // later passes.
        if (findToolbarActivity()?.let { !it.isLayoutDeferred && it.isActive } != false) {
            if ((condition == null || condition()) && fragment?.isAlive != false)
                onLayout()
        }

        viewTreeObserver?.addOnGlobalLayoutListener(globalListener)
        addOnAttachStateChangeListener(attacheListener)

        return holder
    }
}

fun <V : View> V.onGlobalLayout(
    condition: (V.() -> Boolean)? = null,
    continuous: Boolean = false,
    onLayout: V.() -> Unit
): LayoutListenerHolder? = onGlobalLayout(null, condition, continuous, onLayout)

/**
 * Waits until laidOut holds, so the callback sees real nonzero dimensions.
 */
fun <V : View> V.onLaidOut(
    fragment: Fragment?,
    onLayout: V.() -> Unit
): LayoutListenerHolder? = onGlobalLayout(fragment, { laidOut }, false, onLayout)

fun <V : View> V.onLaidOut(
    onLayout: V.() -> Unit
): LayoutListenerHolder? = onLaidOut(null, onLayout)

fun <V : View> V.addPreDrawListener(
    itemView: View,
    fragment: Fragment?,
    onLayout: V.() -> Unit
) {
    // Without a toolbar activity the view is treated as active.
    val isActive = (findToolbarActivity()?.let { !it.isLayoutDeferred && it.isActive } ?: true)
    // itemView must still have a parent; a removed or recycled item forces the listener path.
    if (isActive && laidOut && (fragment == null || fragment.isAlive) && itemView.parent != null) {
        onLayout()
    } else {
        val holder = PreDrawListenerHolder()

        val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            val refView = WeakReference(this@addPreDrawListener)
            val refItemView = WeakReference(itemView)
            val refSnackFragment = fragment?.let { WeakReference(it) }

            override fun onPreDraw(): Boolean {
                val view = refView.get()

                // A detached itemView also ends the wait without running the callback.
                if (view == null || view.isViewDead(refSnackFragment) || refItemView.get()?.parent == null) {
                    holder.unregisterListeners(view, this)
                    return true
                }

                // While the activity is inactive the listener stays and retries on the next
                // pre-draw.
                if (view.findToolbarActivity()?.isActive.let { it == null || it }) {
                    view.findToolbarActivity()?.isLayoutDeferred = false
                    holder.unregisterListeners(view, this)

                    onLayout(view)
                }

                return true // Return true so the draw will continue
            }
        }

        val attacheListener = object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                holder.unregisterListeners(v, attachStateChangeListener = this)
            }

            override fun onViewAttachedToWindow(v: View) {
                // Do nothing
            }
        }

        holder.setListeners(preDrawListener, attacheListener)

        viewTreeObserver?.addOnPreDrawListener(preDrawListener)
        addOnAttachStateChangeListener(attacheListener)
    }
}

private fun View.isViewDead(fragmentRef: WeakReference<Fragment>?): Boolean {
    // Dead means no context, no activity found, a destroyed activity, or a supplied fragment that
    // was collected or is not alive; a null fragmentRef skips the fragment check.
    return findActivity(context ?: return true)?.isDestroyed != false || fragmentRef != null && fragmentRef.get()?.isAlive != true
}

/** Places the view above the sibling [id] of its RelativeLayout. */
fun android.widget.RelativeLayout.LayoutParams.placeAbove(id: Int) = addRule(android.widget.RelativeLayout.ABOVE, id)

/** Aligns the view with the bottom of its RelativeLayout. */
fun android.widget.RelativeLayout.LayoutParams.alignParentBottom() = addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM)

/** The colour resource [colorId] as the view's background. */
fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, colorId))

/** Runs [onLayout] now and on each later layout pass ([keepListening]), or once the view is laid out. */
fun <V : View> V.addLayoutListener(keepListening: Boolean = false, onLayout: V.() -> Unit): LayoutListenerHolder? =
    onGlobalLayout(null, null, keepListening, onLayout)
