/*
 * Binds a NestedRecycler to a ToolbarActivity instead of a fragment, so inflation, the context and
 * the UI coroutine scope all come from the activity, and fragment is always null. When a holder is
 * passed, teardown is handed to it through attachNestedRecycler. Otherwise a lifecycle observer
 * calls onDestroyView once the activity reaches ON_DESTROY.
 */
package com.dorderio.core.base.recycler

import android.app.Activity
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.coroutines.CoroutineScope

abstract class ActivityNestedRecycler<T>(
    final override val toolbarActivity: ToolbarActivity,
    recyclerView: RecyclerView,
    holder: RecyclerViewHolder<*>? = null
) : NestedRecycler<T>(recyclerView) {
    override val fragment: Fragment? = null

    override val inflater: LayoutInflater get() = contextActivity.layoutInflater
    override val contextActivity: Activity get() = toolbarActivity

    /**
     * Coroutines started in this scope are cancelled when the activity is destroyed, not when any
     * view is.
     */
    final override val recyclerUiScope: CoroutineScope get() = toolbarActivity.lifecycleScope

    init {
        if (holder != null)
            holder.attachNestedRecycler(this)
        else
            // Without a holder to manage it, tear down once the activity is destroyed
            toolbarActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY)
                    onDestroyView()
            })
    }
}
