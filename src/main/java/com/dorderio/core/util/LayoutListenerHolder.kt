/*
 * Keeps weak references to a global-layout listener and an attach-state listener so a caller can
 * detach them from a view later without the holder keeping them alive. Each poll method hands a
 * listener out at most once and then drops its reference. unregisterListeners by default polls
 * both, removes them from the view and clears both references.
 */
package com.dorderio.core.util

import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import java.lang.ref.WeakReference

/**
 * Allows to decide when to remove OnGlobalLayoutListener and OnAttachStateChangeListener.
 */
class LayoutListenerHolder {
    private var globalLayoutListenerRef: WeakReference<OnGlobalLayoutListener>? = null
    private var attachStateListenerRef: WeakReference<View.OnAttachStateChangeListener>? = null

    internal fun setListeners(onGlobalLayoutListener: OnGlobalLayoutListener, onAttachStateChangeListener: View.OnAttachStateChangeListener) {
        this.globalLayoutListenerRef = WeakReference(onGlobalLayoutListener)
        this.attachStateListenerRef = WeakReference(onAttachStateChangeListener)
    }

    /**
     * Null if never set, already polled, or garbage-collected; after a non-null result, the next
     * call returns null.
     */
    fun pollGlobalLayoutListener(): OnGlobalLayoutListener? = globalLayoutListenerRef?.get()
        ?.also { globalLayoutListenerRef?.clear(); globalLayoutListenerRef = null }

    fun pollAttachStateChangeListener(): View.OnAttachStateChangeListener? =
        attachStateListenerRef?.get()?.also { attachStateListenerRef?.clear(); attachStateListenerRef = null }

    /**
     * The default arguments poll at call time, so a plain call consumes both stored listeners;
     * with a null view nothing is removed, but both references are still cleared.
     */
    fun unregisterListeners(
        view: View?,
        onGlobalLayout: OnGlobalLayoutListener? = pollGlobalLayoutListener(),
        onAttachStateChange: View.OnAttachStateChangeListener? = pollAttachStateChangeListener()
    ) {
        if (onGlobalLayout != null && view != null)
            view.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayout)
        globalLayoutListenerRef?.clear()
        globalLayoutListenerRef = null

        if (onAttachStateChange != null && view != null)
            view.removeOnAttachStateChangeListener(onAttachStateChange)
        attachStateListenerRef?.clear()
        attachStateListenerRef = null
    }

    companion object {
        const val EXECUTE_IMMEDIATELY = "EXECUTE_LAYOUT_CHANGES_IMMEDIATELY"
    }
}
