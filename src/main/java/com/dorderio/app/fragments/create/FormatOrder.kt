/*
 * Shows the format categories as a list the user reorders by dragging; opening a category inserts
 * its formats as rows directly below it, tracked by expandedPosition, so items holds categories
 * plus, for at most one category, its formats. isLeaf tells those format rows from category rows,
 * and that choice drives the view type, the layout, the view holder and which drags are allowed.
 * DragAndDrop records a drag's start and last target, and on drop clearViewUpdate saves the new
 * order on a background dispatcher, any failure going to ClearViewErrorHandler. A network refresh
 * reloads the categories and closes any open one.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The order of the formats on the create screens (FormatOrderActivity): the categories, and under the one
 * tapped open ([expandedPosition]) its formats. A drag moves a closed category among the categories, or a format
 * within its open category; the user's own formats have a delete button.
 */
class FormatOrder : RecyclerScreenFragment<FormatCategory>() {
    val formatsRepository get() = Dorderio.formatsRepository

    /** The user's own formats, as listed (the same entries as their category's). */
    val customFormats: MutableList<LayoutFormat> by lazy(LazyThreadSafetyMode.NONE) {
        // Built once, on first use, from the category with id CUSTOM_FORMATS and copied into a
        // mutable list; empty when that category is absent. NONE takes no lock, so it must only be
        // touched from one thread.
        formatsRepository.categories().find { it.id == "CUSTOM_FORMATS" }?.formats.orEmpty().toMutableList()
    }

    /** The item index of the open category; null while all are closed. */
    var expandedPosition: Int? = null

    /** The user's own formats still listed under the open category. */
    val customFormatLeaves: List<LayoutFormat> get() = items.filterIsInstance<LayoutFormat>().filter { it.custom }

    /**
     * Number of format rows inserted under the open category, taken from its formats; 0 when none
     * is open.
     */
    private val leafCount get() = expandedPosition?.let { items[it].formats.size } ?: 0

    /**
     * A row is a format when it lies after the open category and within its leaf rows: with the
     * category at 2 open over 3 formats, rows 3, 4 and 5 are leaves.
     */
    private fun isLeaf(index: Int) = expandedPosition?.let { index > it && index <= it + leafCount } == true

    override fun getCache(): List<FormatCategory> = formatsRepository.categories()

    override fun refreshFromNetwork() {
        recyclerUiScope.launchSafely {
            val result = formatsRepository.fetchFormats()
            // The fetch suspends, and the fragment may be gone by the time it returns.
            if (!isAlive()) return@launchSafely
            if (result.success) {
                // The fresh list has no format rows, so a kept index would mark category rows as
                // leaves.
                expandedPosition = null
                setItems(getCache())
            } else
                showError()
        }
    }

    /** Opens the category at [position], closing the open one. */
    fun expand(position: Int) {
        var index = position
        expandedPosition?.let { open ->
            if (open < position) index -= leafCount
            collapse(open)
        }
        expandedPosition = index
        // Inserts the category's formats right after it, then redraws the category row so it shows
        // as activated.
        addItems(index + 1, items[index].formats)
        notifyItemChanged(index)
    }

    /** Closes the category at [position]. */
    fun collapse(position: Int) {
        // Removes the leaf rows one by one at the same slot; repeat reads leafCount once, before
        // expandedPosition is cleared.
        repeat(leafCount) { items.removeAt(position + 1) }
        expandedPosition = null
        notifyDataSetChanged()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        ItemTouchHelper(DragAndDrop()).attachToRecyclerView(recyclerView)
    }

    /**
     * 1 marks format rows and 0 category rows; the same number picks the layout and the view
     * holder below.
     */
    override fun getItemViewType(itemIndex: Int) = if (isLeaf(itemIndex)) 1 else 0

    override fun getItemLayoutId(viewType: Int) = if (viewType == 1) R.layout.item_format_order_leaf else R.layout.item_format_order_root

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<FormatCategory> =
        if (viewType == 1) LeafViewHolder(v) else RootViewHolder(v)

    inner class RootViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName by lazy(LazyThreadSafetyMode.NONE, FormatOrderRootViewHolderBind(this, R.id.tvName))

        init {
            onClick(itemView, RootSelectListener(this@FormatOrder))
        }

        override fun bind(position: Int, item: FormatCategory) {
            (tvName as TextView).text = item.title
            // The activated state marks the open category's row.
            itemView.isActivated = position == expandedPosition
        }
    }

    inner class LeafViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName by lazy(LazyThreadSafetyMode.NONE, FormatOrderViewHolderBind(this, R.id.tvName))
        private val bDelete by lazy(LazyThreadSafetyMode.NONE, FormatOrderViewHolderBind(this, R.id.bDelete))

        init {
            onClick(bDelete, FormatOrderLeafRemoveListener(this@FormatOrder))
        }

        override fun bind(position: Int, item: FormatCategory) {
            (tvName as TextView).text = (item as? LayoutFormat)?.let { "${it.title} (${it.formattedSize})" } ?: item.title
            // The delete button shows only for the user's own formats.
            bDelete.visibility = if ((item as? LayoutFormat)?.custom == true) View.VISIBLE else View.GONE
        }
    }

    /** Moves a closed category among the categories, or a format within the open category; saved on drop. */
    inner class DragAndDrop : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /** The dragged row is a category. */
        var draggingRoot = false
        /**
         * Index where the current drag started, and below it its latest target; both are -1
         * between drags.
         */
        private var from = -1
        private var to = -1

        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val index = getItemIndex(viewHolder.bindingAdapterPosition)
            // A category moves only while all are closed.
            return if (isLeaf(index) || expandedPosition == null) super.getDragDirs(recyclerView, viewHolder) else 0
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val index = getItemIndex(viewHolder.bindingAdapterPosition)
            val targetIndex = getItemIndex(target.bindingAdapterPosition)
            // The first move of a drag fixes its start and whether a category is being dragged;
            // later moves keep them.
            if (from < 0) {
                from = index
                draggingRoot = !isLeaf(index)
            }
            // A move only lands on a row of the same kind: a category among categories, a format
            // among the open category's formats. With the category at 2 open over 3 formats,
            // dragging row 4 onto row 2 is refused.
            if (isLeaf(targetIndex) == draggingRoot || targetIndex !in items.indices) return false
            // The list changes first, then the adapter is told with the holders' adapter
            // positions.
            items.add(targetIndex, items.removeAt(index))
            recyclerView.adapter?.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            to = targetIndex
            return true
        }

        /**
         * The swipe flags are zero, so swiping never starts and nothing happens here.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // The drag state is copied and then reset, so the next drag starts fresh.
            val itemPosition = from
            val targetItemPosition = to
            from = -1
            to = -1
            // Nothing is saved when no move landed or the row ended where it began.
            if (itemPosition < 0 || targetItemPosition < 0 || itemPosition == targetItemPosition) return
            // -1 when no category is open; then only a category can have been dragged, and this
            // index goes unused.
            val rootItemPosition = expandedPosition ?: -1
            // The category the save concerns: the dragged one at its new index, or the open one
            // holding the moved format.
            val rootItem = if (draggingRoot) items[targetItemPosition] else items[rootItemPosition]
            lifecycleScope.launch {
                val error = runCatching {
                    // The save runs off the main thread; runCatching turns any failure into the
                    // error handed on.
                    withContext(backgroundDispatcher) {
                        clearViewUpdate(this@DragAndDrop, this@FormatOrder, targetItemPosition, itemPosition, rootItemPosition, rootItem)
                    }
                }.exceptionOrNull()
                // Called on success too, with a null error.
                ClearViewErrorHandler(this@FormatOrder)(error)
            }
        }
    }
}
