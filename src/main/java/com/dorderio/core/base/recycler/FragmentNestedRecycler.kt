package com.dorderio.core.base.recycler

import android.app.Activity
import android.view.LayoutInflater
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toolbarActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class FragmentNestedRecycler<T>(
    override val fragment: ScreenFragment,
    recyclerView: RecyclerView,
    holder: RecyclerViewHolder<*>? = null
) : NestedRecycler<T>(recyclerView) {
    init {
        // A holder, when given, takes over the nested recycler; only without one is onDestroyView
        // tied to the fragment's lifecycle.
        if (holder != null) holder attachNestedRecycler this
        else {
            fragment.lifecycleScope.launch {
                fragment.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                    onDestroyView()
                }
            }
        }
    }

    /**
     * Final so recycler coroutines always run in the fragment's lifecycleScope and are cancelled
     * with the fragment.
     */
    final override val recyclerUiScope: CoroutineScope get() = fragment.lifecycleScope
    override val toolbarActivity: ToolbarActivity? get() = fragment.toolbarActivity
    override val inflater: LayoutInflater get() = fragment.layoutInflater
    /**
     * Read on every access; null while the fragment is not attached to an activity.
     */
    override val contextActivity: Activity? get() = fragment.activity
}
