package com.dorderio.core.base.recycler

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.doOnLayout
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.picasso
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import java.io.File

/**
 * A list shown in a RecyclerView: the items, the header/loading/footer rows around them, the
 * mapping between adapter positions and item indexes, sections, clicks and image loading into the
 * rows. Screens and nested lists implement it; adapters and view holders work through it.
 */
interface Recycler<T> {
    val recyclerView: RecyclerView
    val items: MutableList<T>
    /** Held while [items] is replaced. */
    val itemsMutex: Mutex
    var itemsLoaded: Boolean
    var itemsAnimated: Boolean
    /** An item position to scroll to once laid out, or -1. */
    var scrollPosition: Int

    val fragment: Fragment?
    val toolbarActivity: ToolbarActivity?
    val contextActivity: Activity?
    val inflater: LayoutInflater
    /** Ends with the hosting screen: the list's UI work runs here. */
    val recyclerUiScope: CoroutineScope
    val smoothScroller: RecyclerView.SmoothScroller

    val activity: Activity? get() = contextActivity
    val coroutineScope: CoroutineScope get() = recyclerUiScope
    fun coroutineScope(): CoroutineScope = recyclerUiScope
    fun context(): Context? = contextActivity

    val adapter: RecyclerView.Adapter<*>? get() = recyclerView.adapter
    val layoutManager: RecyclerView.LayoutManager? get() = recyclerView.layoutManager
    fun layoutManager(): RecyclerView.LayoutManager? = layoutManager
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup? get() = (layoutManager as? GridLayoutManager)?.spanSizeLookup
    fun spanSizeLookup(): GridLayoutManager.SpanSizeLookup? = spanSizeLookup
    val spanCount: Int get() = 1
    fun spanCount(): Int = spanCount

    /** Image loading pauses while the list is dragged unless disabled. */
    val isDisabled: Boolean get() = false

    val headerCount: Int get() = 0
    fun headerCount(): Int = headerCount
    val footerCount: Int get() = 0
    fun footerCount(): Int = footerCount
    /** A loading row shown between the headers and the items. */
    val hasLoadingItem: Boolean get() = false
    val loadingItemViewType: Int get() = -2
    val allowsNullItems: Boolean get() = false

    /** Lists whose previews are shown at the size they come in. */
    val skipImageResize: Boolean get() = false

    /** How many items are picked in the open selection. */
    val selectedCount: Int get() = 0

    /** The item index of an adapter position: negative for headers and the loading row, past the items for footers. */
    fun getItemIndex(position: Int): Int = position - headerCount - (if (hasLoadingItem) 1 else 0)
    /** The adapter position of the item at [itemIndex]. */
    fun positionOf(itemIndex: Int): Int = itemIndex + headerCount + (if (hasLoadingItem) 1 else 0)
    fun adjustPosition(position: Int): Int = getItemIndex(position)

    /** Whether [index] (an item index) falls outside the items: a header, footer or loading row. */
    fun isExtraItem(index: Int): Boolean = index < 0 || index >= items.size
    fun toItemPosition(adapterPosition: Int): Int = getItemIndex(adapterPosition)

    /** Header and footer view types are -4 and below, apart from item types. */
    fun getHeaderViewType(position: Int): Int = -4 - position
    fun getFooterViewType(position: Int): Int = -1000 - position
    fun getItemViewType(itemIndex: Int): Int = 0

    /** The adapter position of the first item in view; -1 when none is. */
    fun getFirstVisiblePosition(): Int = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findFirstVisibleItemPositions(null).minOrNull() ?: -1
        else -> -1
    }

    /** The adapter position of the last item in view; -1 when none is. */
    fun getLastVisiblePosition(): Int = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        else -> -1
    }

    fun isFullSpan(position: Int): Boolean = false
    fun startsSection(position: Int): Boolean = false
    fun sectionTitle(position: Int): String? = null
    fun sectionHeaderHeight(position: Int): Int = 0

    fun onItemClick(v: View, position: Int) { }
    fun onItemLongClick(v: View, position: Int) { }
    /** A drag of an item (from [position]) to a drop target has started. */
    fun onDragStarted(position: Int) { }

    /** The list's view is gone (its screen's view was destroyed): nothing can be dropped on it. */
    val isRecyclerViewReleased: Boolean get() = fragment?.let { it.view == null } ?: false

    /** The list has been laid out with its current size. */
    val isLaidOut: Boolean get() = recyclerView.isLaidOut && !recyclerView.isLayoutRequested

    /** Not loading: the empty state may show. */
    val isIdle: Boolean get() = itemsLoaded
    /** The empty-state text, or 0 to use [emptyText]. */
    val emptyTextRes: Int get() = com.dorderio.core.R.string.no_results
    val emptyText: CharSequence? get() = null

    val placeholders: Collection<T>? get() = null
    val loadingView: View? get() = null
    fun stopLoading() { }
    fun stopRefreshing() { }
    /** The items kept locally, shown before (or instead of) a refresh. */
    fun getCache(): List<T>? = null
    suspend fun loadCachedItems(): Collection<T>? = getCache()

    /** Shows the cached items (or the placeholders while there are none). */
    suspend fun refreshFromCache() = setItems()

    /** Fetches the items anew; without a source of its own a list reloads its cache. */
    fun refreshFromNetwork() {
        recyclerUiScope.launchSafely { refreshFromCache() }
    }

    fun reload() = refreshFromNetwork()

    /** Shows the loading view while the list waits for something. */
    fun showProgress() {
        loadingView?.visibility = View.VISIBLE
    }
    suspend fun loadPlaceholders(): Collection<T>? = placeholders
    suspend fun replaceItems(items: Collection<T>?) = setItemsWith(items.orEmpty())

    /** Stops a pending image load into [target], so a reused row gets no older image. */
    fun cancelImageLoad(target: ImageView) = picasso.cancelRequest(target)

    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
    }

    /** Scrolls so that the item at [position] is [offset] px from the top. */
    fun scrollToPosition(position: Int, offset: Int) {
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position + headerCount, offset)
            ?: recyclerView.scrollToPosition(position + headerCount)
    }

    private fun <C : RecyclerViewHolder<T>> load(
        creator: RequestCreator,
        target: ImageView,
        progress: View?,
        tag: Any?,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(success: Boolean) -> Unit)?
    ) {
        progress?.visibility = View.VISIBLE
        creator.tag(tag ?: recyclerView)
        modification?.invoke(this, creator)
        creator.into(target, object : Callback {
            override fun onSuccess() {
                progress?.visibility = View.GONE
                callback?.invoke(caller, true)
            }

            override fun onError(e: Exception) {
                progress?.visibility = View.GONE
                callback?.invoke(caller, false)
            }
        })
    }

    fun <C : RecyclerViewHolder<T>> loadUriWithViewForCaller(
        uri: String?, target: ImageView, progress: View?, tag: Any?, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)?, callback: (C.(success: Boolean) -> Unit)?
    ) = load(picasso.load(uri), target, progress, tag, caller, modification, callback)

    fun <C : RecyclerViewHolder<T>> loadFileWithViewForCaller(
        file: File?, target: ImageView, progress: View?, tag: Any?, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)?, callback: (C.(success: Boolean) -> Unit)?
    ) = load(if (file != null) picasso.load(file) else picasso.load(null as String?), target, progress, tag, caller, modification, callback)

    fun <C : RecyclerViewHolder<T>> loadResourceWithViewForCaller(
        resourceId: Int, target: ImageView, progress: View?, tag: Any?, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)?, callback: (C.(success: Boolean) -> Unit)?
    ) = load(picasso.load(resourceId), target, progress, tag, caller, modification, callback)

    /** A frame of the video at [path], [time] µs in, through the "video" request handler. */
    fun <C : RecyclerViewHolder<T>> loadVideoThumbnailWithViewForCaller(
        path: String, target: ImageView, progress: View?, time: Long, tag: Any?, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)?, callback: (C.(success: Boolean) -> Unit)?
    ) = load(
        picasso.load(Uri.Builder().scheme("video").path(path).appendQueryParameter("time", time.toString()).build()),
        target, progress, tag, caller, modification, callback
    )

    companion object {
        /** The view type of a footer row (the pagination progress). */
        const val FOOTER_VIEW = -1

        /**
         * Runs a layout pass, logging the "inconsistency detected" index errors RecyclerView throws
         * when the data changed under it, instead of crashing.
         */
        fun coordinateLayout(layout: () -> Unit) {
            try {
                layout()
            } catch (e: IndexOutOfBoundsException) {
                logException(Log.WARN, e)
            }
        }
    }
}

/** Function form of [Recycler.isLaidOut]. */
fun Recycler<*>.isLaidOut(): Boolean = isLaidOut

/** Hides the list's loading view. */
fun Recycler<*>.hideProgress() {
    loadingView?.visibility = View.GONE
}

/** Runs [action] once the list is laid out: at once when it is already. */
fun Recycler<*>.doOnReady(action: (RecyclerView) -> Unit) = recyclerView.doOnLayout { action(recyclerView) }
