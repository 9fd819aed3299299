package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.ItemAdapter
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerScreen
import com.dorderio.core.base.recycler.RecyclerSmoothScroller
import com.dorderio.core.base.recycler.RecyclerSpanSizeLookup
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.util.launchSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * A screen showing a list: [layoutId] holds a RecyclerView (id recyclerView) and an empty-state
 * text (id tvEmpty). Rows are inflated from [getItemLayoutId] and bound by [createViewHolder]'s
 * holders; the cached items are shown first, then [refreshFromNetwork] runs if
 * [doInitialRefreshFromNetwork].
 */
abstract class RecyclerScreenFragment<T> : ScreenFragment(), Recycler<T>, RecyclerScreen {
    override val layoutId: Int get() = R.layout.fragment_static_list

    override val items: MutableList<T> = mutableListOf()
    override val itemsMutex = Mutex()
    override var itemsLoaded = false
    override var itemsAnimated = false
    override var scrollPosition = -1

    override val recyclerView: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
    override fun getTvEmpty(): TextView = requireView().findViewById<TextView>(R.id.tvEmpty)!!
    override fun getRecycler(): Recycler<*> = this

    override val fragment: ScreenFragment get() = this
    override val contextActivity get() = (this as androidx.fragment.app.Fragment).activity
    override val inflater get() = layoutInflater
    override val recyclerUiScope: CoroutineScope get() = viewLifecycleOwner.lifecycleScope
    override val smoothScroller: RecyclerView.SmoothScroller by lazy(LazyThreadSafetyMode.NONE) { RecyclerSmoothScroller(this) }

    /** Refresh from the network as soon as the cached items are shown. */
    open val doInitialRefreshFromNetwork: Boolean get() = true

    /** The layout offers a refresh button (see fragment_list_with_refresh_button). */
    open fun canRefresh(): Boolean = false

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    /** A row holding one item: [bind] fills it. */
    open inner class ItemViewHolder(v: View) : RecyclerViewHolder<T>(this@RecyclerScreenFragment, v) {
        open fun bind(position: Int, item: T) { }

        override fun bindItem(position: Int, item: T) = bind(position, item)
    }

    private inner class Adapter : ItemAdapter<T, RecyclerViewHolder<T>>(this) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
            createViewHolder(layoutInflater.inflate(getItemLayoutId(viewType), parent, false), viewType)

        override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
            val index = getItemIndex(position)
            if (index in items.indices) holder.bindItem(index, items[index])
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView.layoutManager = if (spanCount > 1)
            GridLayoutManager(requireContext(), spanCount).also { it.spanSizeLookup = RecyclerSpanSizeLookup(this) }
        else
            LinearLayoutManager(requireContext())
        recyclerView.adapter = Adapter()
        recyclerView.addOnScrollListener(ScrollListener(this))
        view.findViewById<View>(R.id.bRefresh)?.setOnClickListener { refreshFromNetwork() }
        super.onViewCreated(view, savedInstanceState)
        recyclerUiScope.launchSafely {
            refreshFromCache()
            if (doInitialRefreshFromNetwork) refreshFromNetwork()
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        refreshState(0)
    }

    override fun refreshState(position: Int) = RecyclerScreen.RecyclerScreenDefaults.refreshState(this, position)

    override fun showEmptyState() {
        RecyclerScreen.RecyclerScreenDefaults.updateEmptyText(this)
        tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showProgress() = RecyclerScreen.RecyclerScreenDefaults.showProgress(this)
}
