package com.dorderio.core.util

import android.view.View
import android.view.ViewTreeObserver.OnPreDrawListener
import java.lang.ref.WeakReference

/** Like LayoutListenerHolder, for a pre-draw listener and its attach-state listener. */
class PreDrawListenerHolder {
    private var preDrawListenerRef: WeakReference<OnPreDrawListener>? = null
    private var attachStateListenerRef: WeakReference<View.OnAttachStateChangeListener>? = null

    internal fun setListeners(onPreDrawListener: OnPreDrawListener, onAttachStateChangeListener: View.OnAttachStateChangeListener) {
        preDrawListenerRef = WeakReference(onPreDrawListener)
        attachStateListenerRef = WeakReference(onAttachStateChangeListener)
    }

    fun pollPreDrawListener(): OnPreDrawListener? = preDrawListenerRef?.get()?.also { preDrawListenerRef = null }

    fun pollAttachStateChangeListener(): View.OnAttachStateChangeListener? =
        attachStateListenerRef?.get()?.also { attachStateListenerRef = null }

    fun unregisterListeners(
        view: View?,
        preDrawListener: OnPreDrawListener? = pollPreDrawListener(),
        attachStateChangeListener: View.OnAttachStateChangeListener? = pollAttachStateChangeListener()
    ) {
        if (preDrawListener != null && view != null)
            view.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        if (attachStateChangeListener != null && view != null)
            view.removeOnAttachStateChangeListener(attachStateChangeListener)
        preDrawListenerRef = null
        attachStateListenerRef = null
    }
}

/** The ToolbarActivity this view is shown in, if any. */
fun View.findToolbarActivity(): com.dorderio.core.activity.ToolbarActivity? =
    com.dorderio.core.base.findActivity(context) as? com.dorderio.core.activity.ToolbarActivity

/** Runs [action] once the view is laid out (at once if it is), unless [fragment] is gone by then. */
fun <V : View> V.doOnLaidOutInFragment(fragment: androidx.fragment.app.Fragment?, action: V.() -> Unit) {
    onLaidOut(fragment, action)
}

/** Runs [onLayout] before the next draw while [itemView] is still in its parent (at once if laid out). */
fun <V : View> V.doOnLaidOutInParent(itemView: View, fragment: androidx.fragment.app.Fragment?, onLayout: V.() -> Unit) =
    addPreDrawListener(itemView, fragment, onLayout)

/** Hands the view to [action] once it is laid out (at once if it is). */
fun <V : View> V.doOnLaidOut(action: (V) -> Unit) {
    onLaidOut { action(this) }
}
