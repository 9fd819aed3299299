package com.dorderio.app.fragments.create

import com.dorderio.app.fragments.moments.togglePicked
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.pdf.R

/**
 * A page of a media picker: a grid of the media one source holds. [fetchItems] loads them once
 * [fetchMediaIfPermitted] allows it, [updateMediaList] shows what [filterMedia] keeps, and a tap
 * hands the item back (see [pick]).
 */
abstract class MediaPicker : RecyclerScreenFragment<Media>() {

    /** Loads the media a page at a time as the grid scrolls. */
    abstract val paginated: Boolean

    /** Set while the page is the one shown in its picker. */
    var visibleToUser = false

    open val emptyViewTextId: Int
        get() = R.string.no_results

    open val emptyViewText: String
        get() = ""

    override val emptyTextRes: Int
        get() = emptyViewTextId

    override val emptyText: CharSequence?
        get() = emptyViewText.takeIf { it.isNotEmpty() }

    override val spanCount: Int
        get() = 3

    /** Fetches the media once what the source needs (a permission) is there. */
    open fun fetchMediaIfPermitted() = loadItems()

    abstract fun fetchItems(refresh: Boolean)

    fun loadItems() = fetchItems(true)

    open fun onRefresh() = fetchMediaIfPermitted()

    override fun refreshFromNetwork() = onRefresh()

    /** The fetch is over: the grid or its empty text shows. */
    fun stopRefresh() {
        itemsLoaded = true
        refreshState(0)
    }

    /** The media to show of those fetched. */
    open fun filterMedia(): List<Media> = emptyList()

    fun updateMediaList() {
        items.clear()
        items.addAll(filterMedia())
        notifyDataSetChanged()
    }

    fun isEmpty() = items.isEmpty()

    open fun isVisibleToUser(isVisibleToUser: Boolean) {
        visibleToUser = isVisibleToUser
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleToUser(isVisibleToUser)
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_media

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Media> = ViewHolder(v)

    /** Shows the item: its picture by default. */
    open fun bindMedia(holder: ViewHolder, item: Media) {
        MediaPickerBindMedia(item, this, holder, holder.itemPosition)()
    }

    /** The side, in px, of one grid cell: the thumbnail size to fetch. */
    val thumbSize: Int get() = resources.displayMetrics.widthPixels / spanCount

    /** Images fade in as they arrive while the page is the one shown. */
    fun shouldFadeIn(): Boolean = visibleToUser

    override fun onItemClick(v: View, position: Int) {
        items.getOrNull(position)?.let { pick(it) }
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.ivImage)
        val titleView: TextView = v.findViewById(R.id.tvTitle)

        fun currentPosition(): Int = itemPosition

        fun recycler(): Recycler<Media>? = recycler

        /** A link still being generated is pinged only while this cell shows [position]. */
        fun pingFailed(position: Int): Boolean = position == currentPosition()

        override fun bind(position: Int, item: Media) {
            titleView.text = null
            bindMedia(this, item)
        }
    }

    companion object {
        /**
         * Hands [media] back to whoever opened the picker and closes it: "cmdMediaSelected" with the
         * picker's flow, its brand kit context and the caller's "item" as target, all read from the
         * page's arguments.
         */
        fun Fragment.pick(media: Media) {
            // In the Moments photo picker a tap picks or unpicks the photo: its host gathers the Moment's photos.
            (activity as? com.dorderio.app.fragments.moments.MomentPickerHost)?.let { return it.togglePicked(media) }
            val args = arguments
            Event(
                "cmdMediaSelected",
                bk = args?.getInt("argBrandKitContext", -1)?.takeIf { it > -1 }?.let { BrandKitContext.values()[it] },
                media = media,
                mediaPickingFlow = args?.getString("argMediaPickingFlow")?.let { MediaPickingFlow.valueOf(it) },
                target = args?.getString("item")
            ).post()

            activity?.finish()
        }
    }
}
