/*
 * Binds a NestedRecycler to a ScreenFragment, taking its coroutine scope, inflater, activity and
 * toolbar activity from that fragment. Construction decides how teardown reaches onDestroyView.
 * Callers must then run setup, which installs the adapter and scroll listeners, shows locally
 * loaded items and may then refresh from the network.
 */
package com.dorderio.core.base.recycler

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toolbarActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

abstract class FragmentNestedRecycler<T>(
    override val fragment: ScreenFragment,
    recyclerView: RecyclerView,
    holder: RecyclerViewHolder<*>? = null
) : NestedRecycler<T>(recyclerView) {
    init {
        // With a holder, the holder is handed this recycler through attachNestedRecycler;
        // otherwise a coroutine ties teardown to the fragment's lifecycleScope.
        if (holder != null) holder attachNestedRecycler this
        else {
            fragment.lifecycleScope.launch {
                try {
                    // awaitCancellation never returns normally, so the finally block runs only
                    // once the fragment's lifecycleScope is cancelled, calling onDestroyView
                    // exactly then.
                    awaitCancellation()
                } finally {
                    onDestroyView()
                }
            }
        }
    }

    final override val recyclerUiScope: CoroutineScope get() = fragment.lifecycleScope
    override val toolbarActivity: ToolbarActivity? get() = fragment.toolbarActivity
    override val inflater: LayoutInflater get() = fragment.layoutInflater
    override val contextActivity: Activity? get() = fragment.activity

    /** Whether [setup] fetches the items anew right after showing the local ones. */
    open val doInitialRefreshFromNetwork: Boolean get() = true

    /** The items shown first, from what is kept locally. */
    open fun loadItems(): List<T> = emptyList()

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun getViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    /** The holder of a placeholder row shown while the items load. */
    abstract fun getPlaceholderViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    /** Gives the view its adapter and scroll listeners, shows [loadItems] and then refreshes them. */
    fun setup() {
        recyclerView.adapter = object : ItemAdapter<T, RecyclerViewHolder<T>>(this) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
                getViewHolder(inflater.inflate(getItemLayoutId(viewType), parent, false), viewType)

            override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
                // getItemIndex turns an adapter position into an index into items; positions whose
                // index falls outside items are left unbound instead of throwing.
                val index = getItemIndex(position)
                if (index in items.indices) holder.bindItem(index, items[index])
            }
        }
        recreateScrollListeners()
        // The local items are set and the adapter notified before any network refresh, so stored
        // content shows first.
        recyclerUiScope.launch {
            setItemsWith(loadItems())
            notifyDataSetChanged()
            if (doInitialRefreshFromNetwork) refreshFromNetwork()
        }
    }
}
