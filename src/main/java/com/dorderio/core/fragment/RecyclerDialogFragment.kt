package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.R
import com.dorderio.core.base.recycler.Recycler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A dialog or sheet listing [getItems] in the RecyclerView (id recyclerView) of [layoutId]: rows
 * come from [itemLayoutId] and [createViewHolder], a tap calls [onItemClick].
 */
abstract class RecyclerDialogFragment<T> : DialogScreenFragment() {
    abstract val layoutId: Int

    final override val layoutResId: Int get() = layoutId

    open val dialogType: Type get() = Type.SHEET

    /** The name the dialog is tracked and dismissed under. */
    abstract val name: String

    final override val screenName: String get() = name

    override val type: Type get() = dialogType

    /** Refresh from the network when shown; the items are otherwise those of [getItems]. */
    open val doInitialRefreshFromNetwork: Boolean = true

    /** The items to show; by default those of [getCache]. */
    open fun getItems(): List<T> = getCache()

    /** The items kept on the device, loaded off the main thread when [useCacheAsynchronously]. */
    open fun getCache(): List<T> = emptyList()

    open val useCacheAsynchronously: Boolean = false

    /** Called once the items are shown; by default [onItemsRefreshed]. */
    open fun onDataReady() = onItemsRefreshed()

    open fun onItemsRefreshed() = onDataRefreshed()

    open fun onDataRefreshed() { }

    /** The view type of the row at [position]. */
    open fun getItemViewType(position: Int): Int = 0

    open fun itemLayoutId(viewType: Int): Int = 0

    /** The layout of a row of [viewType]; the same as [itemLayoutId]. */
    open fun getItemLayoutId(viewType: Int): Int = itemLayoutId(viewType)

    open fun createViewHolder(v: View, viewType: Int): ViewHolder = onCreateViewHolder(v, viewType)

    /** Rows below the items (view type [Recycler.FOOTER_VIEW]), there once inserted past the items. */
    open val footerViewCount: Int get() = 0

    private var footerShown = false

    open fun onCreateViewHolder(v: View, viewType: Int): ViewHolder =
        throw IllegalStateException("No view holder for view type $viewType")

    /** Rows above the items (view type [HEADER_VIEW]), held by holders of their own. */
    open val headerViewCount: Int get() = 0

    abstract fun onItemClick(view: View, position: Int)

    open fun getSpanCount(): Int = 1

    /** The title shown over the list, or null for [getTitleId]. */
    open val title: CharSequence? get() = null

    open fun getTitleId(): Int = 0

    private val adapterItems = mutableListOf<T>()

    /** The items the list shows now. */
    fun getAdapterItems(): List<T>? = adapterItems

    @get:JvmName("getShownItems")
    val items: List<T> get() = adapterItems

    private var recyclerViewOrNull: RecyclerView? = null

    /** The list; there once the content view exists. */
    val recyclerView: RecyclerView get() = recyclerViewOrNull!!

    val layoutManager: RecyclerView.LayoutManager? get() = recyclerViewOrNull?.layoutManager

    /** The dialog's content view. */
    val contentView: View get() = requireView()

    /** Rows shown while [getItems] is read off the main thread. */
    open val placeholderItems: List<T> get() = emptyList()

    /** Sets the list's layout: a grid of [getSpanCount] columns, or a vertical list. */
    open fun setupLayoutManager() {
        recyclerView.layoutManager = if (getSpanCount() > 1) GridLayoutManager(context, getSpanCount()) else LinearLayoutManager(context)
    }

    /** A row; a tap on it calls onItemClick with its position. */
    open inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        init {
            v.setOnClickListener { view -> itemIndex.takeIf { it >= 0 }?.let { onItemClick(view, it) } }
        }

        /** The index in [items] of this row's item, negative for a header or footer row. */
        val itemIndex: Int get() = bindingAdapterPosition.takeIf { it >= 0 }?.let { it - headerViewCount }?.takeIf { it < adapterItems.size } ?: -1

        open fun bind(position: Int, item: T) { }

        /** A tap on [view] calls [action] with this row's position. */
        fun onClick(view: View, action: (Int) -> Unit) =
            view.setOnClickListener { itemIndex.takeIf { it >= 0 }?.let(action) }
    }

    /** A row of an item. */
    open inner class ItemViewHolder(v: View) : ViewHolder(v)

    /** A header row that adds an item: it holds none. */
    open inner class AddItemViewHolder(v: View) : ViewHolder(v)

    /** A row bound through [bindItem]. */
    open inner class RecyclerViewHolder(v: View) : ItemViewHolder(v) {
        open fun bindItem(index: Int, item: T) { }

        override fun bind(position: Int, item: T) = bindItem(position, item)
    }

    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount() = headerViewCount + adapterItems.size + (if (footerShown) footerViewCount else 0)

        override fun getItemViewType(position: Int) =
            if (position < headerViewCount) HEADER_VIEW
            else if (position >= headerViewCount + adapterItems.size) Recycler.FOOTER_VIEW
            else this@RecyclerDialogFragment.getItemViewType(position - headerViewCount)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            createViewHolder(layoutInflater.inflate(getItemLayoutId(viewType), parent, false), viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position >= headerViewCount && position < headerViewCount + adapterItems.size)
                holder.bind(position - headerViewCount, adapterItems[position - headerViewCount])
        }
    }

    /** Shows [getItems] anew. */
    open fun refresh() = refreshFromCache()

    /** Shows [getItems] anew, read off the main thread when [useCacheAsynchronously]. */
    fun refreshFromCache() {
        if (useCacheAsynchronously) {
            if (adapterItems.isEmpty()) replaceItems(placeholderItems)
            lifecycleScope.launch { setItems(withContext(Dispatchers.IO) { getItems() }); onDataReady() }
        } else {
            setItems(getItems())
            onDataReady()
        }
    }

    /** Shows [newItems] in place of the current ones. */
    fun replaceItems(newItems: List<T>) {
        adapterItems.clear()
        adapterItems += newItems
        recyclerViewOrNull?.adapter?.notifyDataSetChanged()
    }

    /** Takes [item] out of the list. */
    fun removeItem(item: T) {
        val index = adapterItems.indexOf(item)
        if (index < 0) return
        adapterItems.removeAt(index)
        recyclerViewOrNull?.adapter?.notifyItemRemoved(headerViewCount + index)
    }

    /** Shows (0) or hides (8) the dialog's progress indicator (id progress). */
    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(R.id.progress)?.visibility = visibility
    }

    /** Shows [getItems] again. */
    fun reloadItems() = refresh()

    open fun setItems(items: Collection<T>?) = replaceItems(items?.toList() ?: emptyList())

    open fun refreshFromNetwork() = onRefresh()

    /** Fetches the items anew; by default shows [getItems] again. */
    open fun onRefresh() = refresh()

    /** Shows the items of the current [dataKey] and fetches them anew. */
    fun reload() {
        refresh()
        refreshFromNetwork()
    }

    /** The key the items are kept under. */
    open val dataKey: String get() = name

    /** Notes that the items kept under [key] were fetched now. */
    fun updateRefreshTime(key: String) {
        refreshTimes[key] = System.currentTimeMillis()
    }

    /** The list offers a refresh (the refresh button, id bRefresh) while it is empty and idle. */
    open val showRefreshButton: Boolean get() = false

    /** An empty list shows [emptyView]. */
    open val showEmptyView: Boolean get() = true

    /** The empty-state text (id tvEmpty), if the layout has one. */
    val emptyView: View? get() = view?.findViewById(R.id.tvEmpty)

    private var refreshing = false

    /** Not fetching: the list may show its empty state. */
    open val isIdle: Boolean get() = !refreshing

    fun isEmpty() = adapterItems.isEmpty()

    /** Shows or hides the progress of a fetch, and the empty state and refresh button after it. */
    open fun setRefreshing(refreshing: Boolean = true) {
        this.refreshing = refreshing
        setProgressVisibility(if (refreshing) View.VISIBLE else View.GONE)
        emptyView?.visibility = if (!refreshing && showEmptyView && isEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.bRefresh)?.visibility = if (!refreshing && showRefreshButton && isEmpty()) View.VISIBLE else View.GONE
    }

    fun showProgress() = setRefreshing(true)

    fun hideProgress() = setRefreshing(false)

    /** Inserts [items] at item index [position] and shows them. */
    open fun insertItems(position: Int, items: Collection<T>) {
        adapterItems.addAll(position, items)
        recyclerViewOrNull?.adapter?.notifyItemRangeInserted(headerViewCount + position, items.size)
    }

    fun addItem(position: Int, item: T) = insertItems(position, listOf(item))

    /** Appends [items] to the list. */
    fun addItems(items: Collection<T>) = insertItems(adapterItems.size, items)

    /** A row inserted or removed past the items is the footer. */
    fun notifyItemInserted(position: Int) {
        if (position >= adapterItems.size) footerShown = true
        recyclerViewOrNull?.adapter?.notifyItemInserted(headerViewCount + position)
    }

    fun notifyItemRemoved(position: Int) {
        if (position >= adapterItems.size) footerShown = false
        recyclerViewOrNull?.adapter?.notifyItemRemoved(headerViewCount + position)
    }

    fun stopScroll() = recyclerViewOrNull?.stopScroll()

    /** Called once the list's adapter and layout are set. */
    open fun setup() { }

    /** The list is built anew from [getItems] each time, so there is no state to restore. */
    override fun restoreState(savedInstanceState: Bundle?) = Unit

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        super.onActivityCreated(savedInstanceState)
        onCreateView(savedInstanceState)
    }

    /** Called once the content view exists: sets up the list. */
    open fun onCreateView(savedInstanceState: Bundle?) {
        recyclerViewOrNull = view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = Adapter()
        }
        if (recyclerViewOrNull != null) {
            setupLayoutManager()
            setup()
        }
        refresh()
        if (doInitialRefreshFromNetwork) refreshFromNetwork()
    }

    companion object {
        /** The view type of the header rows. */
        const val HEADER_VIEW = -2

        /** When the items kept under each data key were last fetched. */
        private val refreshTimes = HashMap<String, Long>()
    }
}
