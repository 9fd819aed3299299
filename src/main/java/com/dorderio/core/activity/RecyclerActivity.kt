package com.dorderio.core.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.R
import com.dorderio.core.base.recycler.ItemAdapter
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerSmoothScroller
import com.dorderio.core.base.recycler.RecyclerSpanSizeLookup
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.util.CircleCrop
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.picasso
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * An activity showing a list, like RecyclerScreenFragment: [layoutId] holds a RecyclerView (id
 * recyclerView) and may hold an empty-state text (id tvEmpty); the cached items are shown first,
 * then [refreshFromNetwork] runs if [doInitialRefreshFromNetwork].
 */
abstract class RecyclerActivity<T> : ToolbarActivity(), Recycler<T> {
    override val layoutId: Int get() = R.layout.fragment_static_list

    override val items: MutableList<T> = mutableListOf()
    override val itemsMutex = Mutex()
    override var itemsLoaded = false
    override var itemsAnimated = false
    override var scrollPosition = -1

    override val recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
    override val fragment: androidx.fragment.app.Fragment? get() = null
    override val toolbarActivity: ToolbarActivity get() = this
    override val contextActivity get() = this
    override val inflater get() = layoutInflater
    override val recyclerUiScope: CoroutineScope get() = lifecycleScope
    override val smoothScroller: RecyclerView.SmoothScroller by lazy(LazyThreadSafetyMode.NONE) { RecyclerSmoothScroller(this) }

    open val doInitialRefreshFromNetwork: Boolean get() = true

    /** Shows the toolbar's refresh action. */
    open val showRefreshButton: Boolean get() = false

    /** The text of the empty list, when not 0. */
    open val emptyViewTextId: Int get() = 0

    /** Shows the empty-state text when the list is empty. */
    open val showEmptyView: Boolean get() = true

    /** Shows the items anew when the screen comes back. */
    open val notifyDataSetChangedOnResumeWithoutRefresh: Boolean get() = true

    /** The items the list starts with, before any fetch. */
    open fun getInitialItems(): List<T>? = null

    override fun getCache(): List<T>? = getInitialItems()

    val itemList: MutableList<T> get() = items

    fun isEmpty() = items.isEmpty()

    /** Whether the row at [position] shows as selected. */
    open fun isItemSelected(position: Int): Boolean = false

    open fun getSectionTitle(position: Int): String? = null
    open fun isFirstOfSection(position: Int): Boolean = false

    override fun sectionTitle(position: Int): String? = getSectionTitle(position)
    override fun startsSection(position: Int): Boolean = isFirstOfSection(position)

    /** A row of the list, bound through [bind]. */
    open inner class ViewHolder(v: View) : RecyclerViewHolder<T>(this@RecyclerActivity, v) {
        open fun bind(position: Int, item: T) { }

        override fun bindItem(position: Int, item: T) = bind(position, item)

        /** A tap on [view] calls [action] with this row's item position. */
        fun onClick(view: View, action: (Int) -> Unit) = view.setOnItemClickListener(action)

        /** Crops the loaded image to a circle. */
        fun RequestCreator.circleCrop(): RequestCreator = transform(CircleCrop)

        fun loadImage(url: String?, target: ImageView, modification: (RequestCreator.() -> Unit)? = null) =
            loadUriWithView(url, target, modification = modification?.let { m -> { creator -> creator.m() } })
    }


    /** Reads [getCache] off the main thread. */
    open val useCacheAsynchronously: Boolean get() = false

    override suspend fun loadCachedItems(): Collection<T>? =
        if (useCacheAsynchronously) kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) { getCache() } else getCache()

    /** The layout of a row of [viewType], under the name the list screens give it. */
    open fun getItemLayoutRes(viewType: Int): Int = 0

    open fun getItemLayoutId(viewType: Int): Int = getItemLayoutRes(viewType)

    /** Lays the list out in [columns] columns (one: a plain list). */
    fun setLayoutManagerColumns(columns: Int) {
        recyclerView.layoutManager = if (columns > 1)
            GridLayoutManager(this, columns).also { it.spanSizeLookup = RecyclerSpanSizeLookup(this) }
        else
            LinearLayoutManager(this)
    }

    /** Shows the items anew from the cache, as a fetch left it. */
    fun showLoading() {
        recyclerUiScope.launchSafely { refreshFromCache() }
    }

    /** Ends the refresh that a fetch started. */
    fun hideLoading() = stopRefreshing()

    /** A row whose image loads take the request as their parameter. */
    open inner class BaseViewHolder(v: View) : RecyclerViewHolder<T>(this@RecyclerActivity, v) {
        open fun bind(position: Int, item: T) { }

        override fun bindItem(position: Int, item: T) = bind(position, item)

        fun loadImage(url: String?, target: ImageView, modification: (RequestCreator) -> Unit) =
            loadUriWithView(url, target, modification = { creator -> modification(creator) })

        /** Stops a load into [target] and empties it. */
        fun clearImage(target: ImageView) {
            picasso.cancelRequest(target)
            target.setImageDrawable(null)
        }
    }

    /** A row that binds its item in [bind]. */
    open inner class DefaultViewHolder(v: View) : RecyclerViewHolder<T>(this@RecyclerActivity, v) {
        open fun bind(position: Int, item: T) { }

        override fun bindItem(position: Int, item: T) = bind(position, item)
    }

    /** A row that shows fixed content. */
    abstract inner class SimpleViewHolder(v: View) : DefaultViewHolder(v)

    abstract fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T>

    private inner class Adapter : ItemAdapter<T, RecyclerViewHolder<T>>(this) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
            createViewHolder(layoutInflater.inflate(getItemLayoutId(viewType), parent, false), viewType)

        override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
            val index = getItemIndex(position)
            if (index in items.indices) {
                holder.itemView.isSelected = isItemSelected(index)
                holder.bindItem(index, items[index])
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        recyclerView.layoutManager = if (spanCount > 1)
            GridLayoutManager(this, spanCount).also { it.spanSizeLookup = RecyclerSpanSizeLookup(this) }
        else
            LinearLayoutManager(this)
        recyclerView.adapter = Adapter()
        recyclerView.addOnScrollListener(ScrollListener(this))
        recyclerUiScope.launchSafely {
            // The first load waits for onCreate to end: a subclass's onCreate sets up what its cache reads.
            lifecycle.withCreated { }
            refreshFromCache()
            if (doInitialRefreshFromNetwork) refreshFromNetwork()
            onRefreshDone()
        }
    }

    /** Called once the first load of the list (the cache, then the network if asked) is done. */
    open fun onRefreshDone() { }

    override fun notifyDataSetChanged() = refreshAdapter()

    override fun onResume() {
        super.onResume()
        if (notifyDataSetChangedOnResumeWithoutRefresh && itemsLoaded) refreshAdapter()
    }

    override suspend fun replaceItems(items: Collection<T>?) {
        super<Recycler>.replaceItems(items)
        setItems(this.items)
    }

    /** Replaces the items (unless given the list itself, as a load hands it) and shows them. */
    open fun setItems(items: Collection<T>?) {
        if (items !== this.items) {
            this.items.clear()
            items?.let { this.items += it }
        }
        itemsLoaded = true
        refreshAdapter()
    }

    /** Takes the items matching [predicate] out of the list. */
    fun removeItems(predicate: (T) -> Boolean) {
        if (items.removeAll(predicate)) refreshAdapter()
    }

    /** Appends [items] and shows them. */
    fun addItems(items: Collection<T>) {
        val start = this.items.size
        this.items += items
        itemsLoaded = true
        recyclerView.adapter?.notifyItemRangeInserted(positionOf(start), items.size)
    }

    /** Puts [item] in place of the items matching [predicate]. */
    fun updateItem(item: T, predicate: (T) -> Boolean) {
        items.forEachIndexed { i, it ->
            if (predicate(it)) {
                items[i] = item
                notifyItemChanged(i)
            }
        }
    }

    fun notifyItemChanged(position: Int) = recyclerView.adapter?.notifyItemChanged(positionOf(position))

    /** Shows the items as they are now. */
    open fun refreshAdapter() {
        super<Recycler>.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvEmpty)?.let {
            if (emptyViewTextId != 0) it.setText(emptyViewTextId)
            it.visibility = if (showEmptyView && items.isEmpty() && isIdle) View.VISIBLE else View.GONE
        }
    }

    /** The url the screen was started for: the "item" extra, else the intent's data. */
    val dataUrl: String? get() = intent.getStringExtra("item") ?: intent.dataString

    /** A position kept across the screen's recreation: saved with its state, back once onCreate ran. */
    var savedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let { savedPosition = it.getInt("savedPosition", -1) }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("savedPosition", savedPosition)
    }

    /** The list waits for work ([loading]) or shows what it holds. */
    open fun setLoading(loading: Boolean) {
        itemsLoaded = !loading
    }

    /** A refresh from the network ended, with or without new items. */
    fun onRefreshFinished() {
        itemsLoaded = true
        refreshAdapter()
    }
}
