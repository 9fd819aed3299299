package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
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
import kotlinx.coroutines.withContext
import com.dorderio.core.util.backgroundDispatcher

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

    /** Shows the empty-state text when the list is empty. */
    open val showEmptyView: Boolean get() = true

    val list: MutableList<T> get() = items

    /** Refresh from the network as soon as the cached items are shown. */
    open val doInitialRefreshFromNetwork: Boolean get() = true

    /** The layout offers a refresh button (see fragment_list_with_refresh_button). */
    open fun canRefresh(): Boolean = false

    /** The cached items are read off the main thread (a slow cache). */
    open val useCacheAsynchronously: Boolean get() = false

    override suspend fun loadCachedItems(): Collection<T>? =
        if (useCacheAsynchronously) withContext(backgroundDispatcher()) { getCache() } else getCache()

    /** Lays the items out in columns of their own heights. */
    open val useStaggeredGrid: Boolean get() = false

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    /** The holder of a row of [viewType]: the screen's own, unless its base list makes some rows itself. */
    open fun createRowViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = createViewHolder(v, viewType)

    /** A row holding one item: [bind] fills it. */
    open inner class ItemViewHolder(v: View, holdsItem: Boolean = true) : RecyclerViewHolder<T>(this@RecyclerScreenFragment, v, holdsItem) {
        open fun bind(position: Int, item: T) { }

        override fun bindItem(position: Int, item: T) = bind(position, item)

        /** A tap on [view] calls [action] with this row's item position. */
        fun onClick(view: View, action: (Int) -> Unit) = view.setOnItemClickListener(action)
    }

    /** A row that holds no item (a header, an add or empty row). */
    open inner class FragmentViewHolder(v: View) : RecyclerViewHolder<T>(this@RecyclerScreenFragment, v, false) {
        override fun bindItem(position: Int, item: T) { }
    }

    private inner class Adapter : ItemAdapter<T, RecyclerViewHolder<T>>(this) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
            createRowViewHolder(layoutInflater.inflate(getItemLayoutId(viewType), parent, false), viewType)

        override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
            val index = getItemIndex(position)
            if (index in items.indices) holder.bindItem(index, items[index])
        }

        override fun onViewRecycled(holder: RecyclerViewHolder<T>) {
            val index = holder.itemPosition
            if (listenForUnbind && index in items.indices) holder.unbind(index, items[index])
        }
    }

    /** The list's RecyclerView (the function form the list screens call). */
    fun recyclerView(): RecyclerView = recyclerView

    /** The refresh button of the layout, if it has one. */
    open fun refreshButton(): View? = view?.findViewById(R.id.bRefresh)

    /** The list needs fetching from the network when shown. */
    open fun needsRefresh(): Boolean = true

    /** The refresh button shows while the list is empty and idle. */
    open fun showRefreshButton(): Boolean = canRefresh()

    /** True while a fetch of the list runs. */
    var refreshing = false
        private set

    open fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        refreshButton()?.visibility = if (refreshing || !showRefreshButton() || items.isNotEmpty()) View.GONE else View.VISIBLE
        if (view != null) refreshState(0)
    }

    fun startRefreshing() = setRefreshing(true)

    override fun stopRefreshing() = setRefreshing(false)

    override val isIdle: Boolean get() = itemsLoaded && !refreshing

    /** Fetches the list anew. */
    open fun refresh() = refreshFromNetwork()

    /** Replaces the items and shows them. */
    open fun setItems(items: Collection<T>?) {
        this.items.clear()
        items?.let { this.items += it }
        itemsLoaded = true
        if (view != null) notifyDataSetChanged()
    }

    /** Inserts [items] at item index [position] and shows them. */
    open fun addItems(position: Int, items: Collection<T>) {
        this.items.addAll(position, items)
        itemsLoaded = true
        if (view != null) {
            adapter?.notifyItemRangeInserted(position + headerCount, items.size)
            refreshState(0)
        }
    }

    /** Inserts [item] at item index [position] and shows it. */
    open fun add(position: Int, item: T) = addItems(position, listOf(item))

    /** Removes the item at [position], shown no more; null when there is none. */
    open fun remove(position: Int): T? {
        if (position !in items.indices) return null
        val removed = items.removeAt(position)
        if (view != null) {
            notifyItemRemoved(position)
            refreshState(0)
        }
        return removed
    }

    fun notifyItemInserted(position: Int) = adapter?.notifyItemInserted(position + headerCount)

    fun notifyItemRemoved(position: Int) = adapter?.notifyItemRemoved(position + headerCount)

    fun notifyItemChanged(position: Int) = adapter?.notifyItemChanged(position + headerCount)

    /** Binds the views of the layout other than the list. */
    open fun setupViews(savedInstanceState: Bundle?) {
        refreshButton()?.setOnClickListener { refresh() }
    }

    /** Sets up the list's layout manager, adapter and scroll listeners. */
    open fun setupRecyclerView() {
        setLayoutManager()
        recyclerView.adapter = Adapter()
        recyclerView.addOnScrollListener(newScrollListener)
        setupScrollListener()
        updateScrollListener()
        manualShadowCaster?.let { caster ->
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    caster.elevation = if (rv.canScrollVertically(-1)) com.dorderio.core.base.dpToPx(4f) else 0f
                }
            })
        }
    }

    /** Gives the list its layout manager: staggered, a grid of [spanCount] columns or a plain list. */
    open fun configureLayoutManager() {
        recyclerView.layoutManager = if (useStaggeredGrid)
            StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        else if (spanCount > 1)
            GridLayoutManager(requireContext(), spanCount).also { it.spanSizeLookup = RecyclerSpanSizeLookup(this) }
        else
            LinearLayoutManager(requireContext())
    }

    /** Sets the list's layout manager: [configureLayoutManager] unless the screen brings its own. */
    open fun setLayoutManager() = configureLayoutManager()

    /** The scroll state [applyLayoutManager] restores; null starts the list at its beginning. */
    var layoutManagerState: android.os.Parcelable? = null

    /** Gives the list [layoutManager], at [layoutManagerState] if one is kept. */
    fun applyLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
        layoutManagerState?.let { layoutManager.onRestoreInstanceState(it) }
    }

    /** The list's scroll listener: pauses image loads while the user scrolls. */
    open val newScrollListener: ScrollListener<*> get() = ScrollListener(this)

    /** Called once the first load of the list (the cache, then the network if asked) is done. */
    open fun onRefreshDone() { }

    /** A view above the list that casts a shadow on it while the list is scrolled down. */
    open val manualShadowCaster: View? get() = null

    /** Makes the screen's own scroll listeners, once the list is set up. */
    open fun setupScrollListener() { }

    /** Attaches the screen's own scroll listeners to the list, after [setupScrollListener]. */
    open fun updateScrollListener() { }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupViews(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        recyclerUiScope.launchSafely {
            refreshFromCache()
            onDataLoaded()
            if (doInitialRefreshFromNetwork) refreshFromNetwork()
            onRefreshDone()
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        refreshState(0)
    }

    override fun refreshState(position: Int) = RecyclerScreen.RecyclerScreenDefaults.refreshState(this, position)

    override fun showEmptyState() {
        RecyclerScreen.RecyclerScreenDefaults.updateEmptyText(this)
        tvEmpty.visibility = if (showEmptyView && items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showProgress() = RecyclerScreen.RecyclerScreenDefaults.showProgress(this)

    /** Shows the screen's content anew (the list screens: their items). */
    open fun refreshContent() = refresh()

    /** Shows the items of [getCache] anew. */
    fun refreshItems() {
        recyclerUiScope.launchSafely { refreshFromCache() }
    }

    /** Keeps rows of [viewType] for reuse, so a list mixing row layouts inflates each as needed. */
    fun configureViewType(viewType: Int) = recyclerView.recycledViewPool.setMaxRecycledViews(viewType, 20)

    /** Rows are told when they are recycled ([RecyclerViewHolder.unbind]). */
    open val listenForUnbind: Boolean get() = true

    /** The data the screen was opened with (see readArgumentData). */
    var argumentData: String? = null

    /** The pages a page list shows; its cache unless it has its own. */
    open fun pages(): List<T>? = null

    override fun getCache(): List<T>? = pages()

    /** Called once the cached items are shown. */
    open fun onDataLoaded() { }

    /** The row of [position] is shown selected. */
    open fun isPageSelected(position: Int): Boolean = false

    /** Binds the row of item index [position] anew. */
    fun refreshItemAt(position: Int) = notifyItemChanged(position)

    /** A row of the screen's list that knows the position it shows and loads its images. */
    open inner class ScreenViewHolder(v: View) : ItemViewHolder(v) {
        /** The item position this row shows now, -1 once it shows none. */
        val currentPosition: Int get() = itemPosition

        /** Loads [url] into [view] of [viewHolder], [resize] adjusting the request, [onResult] told the outcome. */
        fun loadImage(url: String?, view: android.widget.ImageView, viewHolder: RecyclerViewHolder<T> = this,
                      resize: ((com.squareup.picasso.RequestCreator) -> Unit)? = null, onResult: ((Boolean) -> Unit)? = null) {
            val modification: (Recycler<T>.(com.squareup.picasso.RequestCreator) -> Unit)? = if (resize == null) null else { request -> resize(request) }
            val callback: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = if (onResult == null) null else { success -> onResult(success) }
            // A page without an image yet ("") loads nothing: Picasso rejects an empty path.
            loadUriWithViewForCaller(url?.ifEmpty { null }, view, null, null, viewHolder, modification, callback)
        }
    }
}
