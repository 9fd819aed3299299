package com.dorderio.core.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.R
import com.dorderio.core.base.colorFromResource
import com.dorderio.core.base.iconActiveColor
import com.dorderio.core.base.iconInactiveColor
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.setImageFromResource
import com.dorderio.core.util.setImageTint
import com.dorderio.core.util.setTextResource

abstract class OptionsScreenFragment<T : OptionItem> : RecyclerScreenFragment<T>(), Recycler<T> {

    val initialRefresh = false

    override val layoutId: Int get() =
        if (canRefresh())
            R.layout.fragment_list_with_refresh_button
        else
            R.layout.fragment_static_list

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_option

    override fun createViewHolder(v: View, viewType: Int): ItemViewHolder = BaseViewHolder(v)

    abstract override fun onItemClick(view: View, position: Int)

    abstract override fun getCache(): List<T>

    /**
     * Returning null leaves the icon's tint untouched.
     */
    open fun getIconId(position: Int, item: T): Int? = R.color.iconActive

    override val doInitialRefreshFromNetwork: Boolean get() = initialRefresh

    // Static options use the interface's default behaviour instead of the list fragment's
    override fun refreshFromNetwork() {
        super<Recycler>.refreshFromNetwork()
    }

    /** The row at [position] shows as selected. */
    open fun isPositionSelected(position: Int): Boolean = false

    /** The options are set from [getCache] as soon as the view exists, before the list's first load. */
    open val setItemsOnCreateView: Boolean get() = false

    /** Rows after the options (view types -1, -2, ...), made by the screen's [createViewHolder]. */
    open val footerViewCount: Int get() = 0

    override val footerCount: Int get() = footerViewCount

    override fun getFooterViewType(position: Int): Int = -1 - position

    /** A stable id of the option [item] at [position]; null when it has none. */
    open fun getItemId(position: Int, item: T): Long? = null

    /** Sets the options again, so that each row shows its state anew. */
    fun reloadItems() = setItems(getCache())

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        if (setItemsOnCreateView) setItems(getCache())
    }

    open inner class BaseViewHolder(v: View) : ItemViewHolder(v) {
        /**
         * Lazy lookups run once per holder; the safe cast means layouts without these views skip
         * them.
         */
        private val ivIcon by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.ivIcon) as? ImageView }
        private val tvTitle by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.tvTitle) as? TextView }

        override fun bind(position: Int, item: T) {
            ivIcon?.let { iv ->
                getIconId(position, item)?.let {
                    // Tint ids for the active and inactive icons go through the context helpers
                    // rather than plain colour lookup; 0 passes through unchanged, and any other
                    // id is read as a colour resource.
                    iv.setImageTint(when (it) {
                        0 -> 0
                        R.color.iconActive -> itemView.context.iconActiveColor()
                        R.color.iconInactive -> itemView.context.iconInactiveColor()
                        else -> colorFromResource(it)
                    })
                }

                // A drawable wins over iconId; if both are null the recycled view keeps its
                // previous image.
                item.icon?.let { iv.setImageDrawable(it) } ?: item.iconId?.let { iv.setImageFromResource(it) }
            }

            // A literal title takes precedence over titleId.
            tvTitle?.let { tv -> item.title?.let(tv::setText) ?: item.titleId?.let(tv::setTextResource) }
            itemView.contentDescription = item.contentDescription
        }
    }
}
