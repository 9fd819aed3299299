package com.dorderio.core.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.R
import com.dorderio.core.base.colorFromResource
import com.dorderio.core.base.iconActiveColor
import com.dorderio.core.base.iconInactiveColor
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.setImageFromResource
import com.dorderio.core.util.setImageTint
import com.dorderio.core.util.setTextResource

/**
 * Options shown as a grid of icons with titles, built locally ([getCache]). Headers take the view
 * type -3; while there are no options, one empty row ([getEmptyLayoutId]) stands below them.
 */
abstract class OptionGrid<T : Option> : RecyclerScreenFragment<T>() {

    open fun getLayoutId(viewType: Int): Int = R.layout.item_option_grid

    open fun getEmptyLayoutId(): Int = R.layout.item_empty

    /** The colour resource the icon of [item] is tinted with; 0 for none. */
    open fun getIconTint(position: Int, item: T): Int = R.color.iconActive

    /** The options come from [getCache] alone: no second load after the first. */
    open fun usesCache(): Boolean = true

    open fun animatesItems(): Boolean = true

    /** Lays the grid out again, on entering or when the window changes. */
    open fun updateLayout(enterAnimation: Boolean) { }

    /** A wide window (600dp and up): more columns fit. */
    fun isWide(): Boolean = resources.configuration.screenWidthDp >= 600

    /** The activity's toolbar is not shown. */
    fun isToolbarHidden(): Boolean = toolbarActivity?.findViewById<View>(R.id.toolbar)?.visibility != View.VISIBLE

    /** Shown to the user now. */
    fun isOnScreen(): Boolean = isVisibleToUser

    open fun createEmptyViewHolder(v: View): RecyclerViewHolder<T> = EmptyViewHolder(v)

    override val doInitialRefreshFromNetwork: Boolean get() = !usesCache()

    override val footerCount: Int get() = if (itemsLoaded && items.isEmpty()) 1 else 0

    override fun getHeaderViewType(position: Int): Int = -3

    override fun getFooterViewType(position: Int): Int = EMPTY_VIEW_TYPE

    override fun getItemLayoutId(viewType: Int): Int = if (viewType == EMPTY_VIEW_TYPE) getEmptyLayoutId() else getLayoutId(viewType)

    override fun createRowViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> =
        if (viewType == EMPTY_VIEW_TYPE) createEmptyViewHolder(v) else createViewHolder(v, viewType)

    /** Shows [items] as the options. */
    open fun refresh(items: Collection<T>?) = setItems(items)

    override suspend fun replaceItems(items: Collection<T>?) = refresh(items)

    /** Builds the options anew, e.g. once a plan unlocks more of them. */
    fun filter() = refresh()

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        if (!animatesItems()) recyclerView.itemAnimator = null
    }

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        updateLayout(savedInstanceState == null)
    }

    /** A row that shows no option (a title). */
    open inner class StaticViewHolder(v: View) : FragmentViewHolder(v)

    /** The row shown while there are no options. */
    open inner class EmptyViewHolder(v: View) : FragmentViewHolder(v)

    /** An option: its icon, tinted by [getIconTint], and its title. */
    open inner class OptionViewHolder(v: View) : ItemViewHolder(v) {
        override fun bind(position: Int, item: T) {
            (itemView.findViewById<View>(R.id.ivIcon) as? ImageView)?.let { iv ->
                item.icon?.let { iv.setImageDrawable(it) } ?: item.iconId?.let { iv.setImageFromResource(it) }
                iv.setImageTint(when (val tint = getIconTint(position, item)) {
                    0 -> 0
                    R.color.iconActive -> itemView.context.iconActiveColor()
                    R.color.iconInactive -> itemView.context.iconInactiveColor()
                    else -> colorFromResource(tint)
                })
            }
            (itemView.findViewById<View>(R.id.tvTitle) as? TextView)?.let { tv -> item.title?.let(tv::setText) ?: item.titleId?.let(tv::setTextResource) }
        }
    }

    companion object {
        const val EMPTY_VIEW_TYPE = -1000
    }
}
