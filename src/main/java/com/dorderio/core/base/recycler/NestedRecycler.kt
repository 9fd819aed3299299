package com.dorderio.core.base.recycler

import android.content.res.Configuration
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.sync.Mutex

/** A list inside another list's row or a screen, torn down with its host. */
abstract class NestedRecycler<T>(final override val recyclerView: RecyclerView) : Recycler<T> {
    override val items: MutableList<T> = mutableListOf()
    override val itemsMutex = Mutex()
    override var itemsLoaded = false
    override var itemsAnimated = false
    override var scrollPosition = -1
    override val smoothScroller: RecyclerView.SmoothScroller by lazy(LazyThreadSafetyMode.NONE) { RecyclerSmoothScroller(this) }

    private val scrollListeners = mutableListOf<RecyclerView.OnScrollListener>()

    /** The scroll listeners this list adds to its view (image loading paused while dragging). */
    open fun createScrollListeners(): List<RecyclerView.OnScrollListener> = listOf(ScrollListener(this))

    fun recreateScrollListeners() {
        scrollListeners.forEach { recyclerView.removeOnScrollListener(it) }
        scrollListeners.clear()
        scrollListeners += createScrollListeners()
        scrollListeners.forEach { recyclerView.addOnScrollListener(it) }
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    open fun onPause() { }

    open fun onDestroyView() {
        scrollListeners.forEach { recyclerView.removeOnScrollListener(it) }
        scrollListeners.clear()
        recyclerView.adapter = null
    }
}

/** Hands [nestedRecycler] to this row, which then tears it down. */
infix fun RecyclerViewHolder<*>.attachNestedRecycler(nestedRecycler: NestedRecycler<*>) = setNestedRecycler(nestedRecycler)
