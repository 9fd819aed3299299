/*
 * Base view holder for rows of a Recycler: it turns row clicks into the recycler's item click
 * callbacks, converts adapter positions into item positions, and passes image, video thumbnail,
 * resource and file loads on to the recycler. The recycler is held only through a weak reference,
 * so clicks, layout waits and loads do nothing once that reference is cleared. Clicks and the
 * position helpers share the same toItemPosition conversion, and validItemPosition adds range
 * checks against the items plus header and footer counts. The layout helpers wait for a layout
 * and, in whenLaidOut, check again that the holder still shows the same position before running.
 */
package com.dorderio.core.base.recycler

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.util.doOnLaidOutInFragment
import com.dorderio.core.util.doOnLaidOutInParent
import com.squareup.picasso.RequestCreator
import java.io.File
import java.lang.ref.WeakReference

/**
 * When holdsItem is false, no click listeners are attached, and validItemPosition accepts the
 * wider range from -headerCount() to items.size + footerCount() - 1 instead of 0 to items.size -
 * 1.
 */
abstract class RecyclerViewHolder<T>(
    recycler: Recycler<T>?,
    v: View,
    private val holdsItem: Boolean = true
) : RecyclerView.ViewHolder(v), View.OnClickListener, View.OnLongClickListener {

    private var nestedRecycler: NestedRecycler<*>? = null

    /**
     * A weak reference, so the getter of recycler returns null once the recycler is gone, and
     * every forwarding method below then does nothing.
     */
    private var recyclerReference: WeakReference<Recycler<T>?> = WeakReference(recycler)

    abstract fun bindItem(position: Int, item: T)

    init {
        // Listeners are attached only here, so a holder created with isHoldsItem() false never
        // reports clicks on its root view.
        if (isHoldsItem()) {
            v.setOnClickListener(this)
            v.setOnLongClickListener(this)
        }
    }

    open fun isHoldsItem(): Boolean = holdsItem

    open fun onBindItem(position: Int, item: T) { }

    open fun onViewAttached() { }

    open fun onRecycled() { }

    /** The row at [position] stops showing [item]: it is being recycled. */
    open fun unbind(position: Int, item: T) { }

    /** The item position this holder is bound to now; null when it shows no valid item. */
    fun boundPosition(): Int? = validItemPosition

    /** Holders that return true are bound to their item again when recycled (see ItemRebindListener). */
    open fun shouldRebindOnRecycle(): Boolean = false

    /** Binds [item] at [position] again, as the adapter does. */
    fun rebind(position: Int, item: T) = bindItem(position, item)

    override fun onClick(v: View) {
        dispatchItemClick(v, false)
    }

    override fun onLongClick(v: View): Boolean {
        dispatchItemClick(v, true)

        // Returning true consumes the long press, so Android does not also deliver an ordinary
        // click for it.
        return true
    }

    /**
     * The item position of this holder, converted from its adapter position when the latter is valid.
     */
    val itemPosition: Int get() = adapterPosition.let { i ->
        if (i > -1)
            // Positions of -1 or lower, such as when the holder has no adapter position, pass
            // through unchanged; with no recycler the adapter position is returned as is.
            recycler?.toItemPosition(i) ?: i
        else
            i
    }

    /**
     * Gets the position of the view holder as an item position, provided it is valid, i.e. has not been removed by the
     * time we have reached the dispatch call but is nonetheless still being pointed to by the callback.
     */
    val validItemPosition: Int? get() {
        // Read once so that every check below uses the same adapter position.
        val i = adapterPosition

        // Null when the recycler is gone, when there is no adapter, or when the adapter position
        // is outside 0 to itemCount - 1.
        return recycler?.let { recycler ->
            if (recycler.adapter != null && i in 0..recycler.adapter!!.itemCount - 1) {
                // The converted position is dropped, and null returned, when this holder's view
                // type, as found on the recycler view, is -4 or lower; a missing holder counts as
                // type 0.
                val position = recycler.toItemPosition(i).takeIf {
                    (recycler.recyclerView.getChildViewHolder(itemView)?.itemViewType ?: 0) > -4
                } ?: return null

                // Example: with 2 headers, 1 footer and 5 items, an item holder accepts 0..4 and
                // any other holder accepts -2..5.
                val startingPosition = if (isHoldsItem()) {
                    0
                } else {
                    -recycler.headerCount()
                }
                val endingPosition = recycler.items.size + (if (isHoldsItem()) {
                    0
                } else {
                    recycler.footerCount()
                }) - 1

                position.takeIf { it in startingPosition..endingPosition }
            } else
                null
        }
    }

    /**
     * validItemPosition is non-null only while recycler is set, so the !! reads below follow a
     * check made on the same call; clicks with no valid position are dropped.
     */
    private fun dispatchItemClick(view: View, longClick: Boolean) =
        validItemPosition?.let { validPosition ->
            (if (longClick)
                recycler!!::onItemLongClick
            else
                recycler!!::onItemClick
            ).invoke(view, validPosition)
        }

    /**
     * For child views inside the row: the click reaches onClick only with a valid item position,
     * so clicks on removed rows are ignored.
     */
    protected fun View.setOnItemClickListener(onClick: (position: Int) -> Unit) {
        setOnClickListener {
            validItemPosition?.let(onClick)
        }
    }

    var recycler: Recycler<T>?
        get() = recyclerReference.get()
        set(value) {
            // Replaces the weak reference; setting null leaves the holder detached, as if the
            // recycler were collected.
            recyclerReference = WeakReference(value)
        }

    fun setNestedRecycler(nestedRecycler: NestedRecycler<*>) {
        this.nestedRecycler = nestedRecycler
    }

    fun clearNestedRecycler() {
        nestedRecycler = null
    }

    /**
     * action runs only while a nested recycler is set, between setNestedRecycler and
     * clearNestedRecycler.
     */
    fun withNestedRecycler(action: NestedRecycler<*>.() -> Unit) {
        nestedRecycler?.let { action(it) }
    }

    /**
     * Performs the given action upon a layout event that occurs only for the item currently at the position
     * reference
     */
    fun whenLaidOut(position: Int = if (isHoldsItem()) itemPosition else adapterPosition, onLayout: () -> Unit) {
        // The default position is computed when the call is made, so a later layout can be matched
        // against it.
        val recycler = recycler ?: return
        // If the recycler is already laid out, onLayout runs now instead of waiting for a later
        // layout.
        if (recycler.isLaidOut()) {
            onLayout()
            return
        }

        // The holder may be rebound before the layout happens, so the current position is compared
        // with the one recorded at the call and onLayout is skipped if they differ.
        recycler.recyclerView.doOnLaidOutInFragment(recycler.fragment) {
            val currentPosition = if (isHoldsItem()) itemPosition else adapterPosition
            if (position == currentPosition)
                onLayout()
        }
    }

    open fun onPositionChanged(newAdapterPosition: Int) { }

    /** Runs [action] only while this holder still shows the item at [position]. */
    fun ifStillBound(position: Int, action: () -> Unit) {
        // Uses itemPosition, so an item index is expected; it has no range check, unlike
        // validItemPosition.
        if (itemPosition == position) action()
    }

    fun <V : View> V.whenViewLaidOut(onLayout: V.() -> Unit) {
        // Does nothing when the recycler is gone; otherwise the wait is scoped to this row's
        // itemView and the recycler's fragment.
        val recycler = recycler ?: return

        doOnLaidOutInParent(itemView, recycler.fragment, onLayout)
    }

    /**
     * Passes this holder as the caller, so the callback runs on it.
     */
    fun loadUriWithView(
        uri: String?, target: ImageView, progress: View? = null, tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) =
        loadUriWithViewForCaller(uri, target, progress, tag, this, modification, callback)

    /**
     * The caller type C lets a subclass receive its own type in the callback; all work is done by
     * the recycler, and nothing happens if it is gone.
     */
    fun <C : RecyclerViewHolder<T>> loadUriWithViewForCaller(
        uri: String?,
        target: ImageView,
        progress: View? = null,
        tag: Any? = null,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        recycler?.loadUriWithViewForCaller(uri, target, progress, tag, caller, modification, callback)
    }

    fun loadUri(
        uri: String?,
        target: ImageView,
        tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadUriForCaller(uri, target, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadUriForCaller(
        uri: String?,
        target: ImageView,
        tag: Any? = null,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // Same loader as the WithView form, with no progress view passed.
        recycler?.loadUriWithViewForCaller(uri, target, null, tag, caller, modification, callback)
    }

    fun loadVideoThumbnailWithView(
        path: String, target: ImageView, progress: View? = null, time: Long = 0L, tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) =
        loadVideoThumbnailWithViewForCaller(path, target, progress, time, tag, this, modification, callback)

    fun <C : RecyclerViewHolder<T>> loadVideoThumbnailWithViewForCaller(
        path: String,
        target: ImageView,
        progress: View? = null,
        time: Long = 0L,
        tag: Any? = null,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // time is passed through unchanged, 0 by default; nothing is loaded when the recycler is
        // gone.
        recycler?.loadVideoThumbnailWithViewForCaller(
            path, target, progress, time, tag, caller, modification, callback
        )
    }

    fun loadVideoThumbnail(
        path: String, target: ImageView, time: Long = 0L, tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadVideoThumbnailForCaller(path, target, time, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadVideoThumbnailForCaller(
        path: String, target: ImageView, time: Long = 0L, tag: Any? = null, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // Same as the WithView form, with no progress view passed.
        recycler?.loadVideoThumbnailWithViewForCaller(path, target, null, time, tag, caller, modification, callback)
    }

    fun loadResourceWithView(
        resourceId: Int,
        target: ImageView,
        progress: View? = null,
        tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadResourceWithViewForCaller(resourceId, target, progress, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadResourceWithViewForCaller(
        resourceId: Int,
        target: ImageView,
        progress: View? = null,
        tag: Any? = null,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        recycler?.loadResourceWithViewForCaller(
            resourceId, target, progress, tag, caller, modification, callback
        )
    }

    fun loadResource(
        resourceId: Int, target: ImageView, tag: Any? = null, modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadResourceForCaller(resourceId, target, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadResourceForCaller(
        resourceId: Int, target: ImageView, tag: Any? = null, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // Uses the recycler's WithView resource loader with a null progress view.
        recycler?.loadResourceWithViewForCaller(resourceId, target, null, tag, caller, modification, callback)
    }

    fun loadFileWithView(
        file: File?, target: ImageView, progress: View? = null, tag: Any? = null,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadFileWithViewForCaller(file, target, progress, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadFileWithViewForCaller(
        file: File?,
        target: ImageView,
        progress: View? = null,
        tag: Any? = null,
        caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // file may be null; what a null file does is decided by the recycler's loader.
        recycler?.loadFileWithViewForCaller(file, target, progress, tag, caller, modification, callback)
    }

    fun loadFile(
        file: File?, target: ImageView, tag: Any? = null, modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (RecyclerViewHolder<T>.(success: Boolean) -> Unit)? = null
    ) {
        loadFileForCaller(file, target, tag, this, modification, callback)
    }

    fun <C : RecyclerViewHolder<T>> loadFileForCaller(
        file: File?, target: ImageView, tag: Any? = null, caller: C,
        modification: (Recycler<T>.(RequestCreator) -> Unit),
        callback: (C.(success: Boolean) -> Unit)? = null
    ) {
        // Same as the WithView form, with no progress view passed.
        recycler?.loadFileWithViewForCaller(file, target, null, tag, caller, modification, callback)
    }
}
