/*
 * Shows a sheet dialog of options, using a grid layout when the span count is above 1 and a list
 * otherwise. Items come from getItems, which goes to getActions, which by default returns
 * getCache. Each row is a BaseViewHolder whose bind sets the icon tint, an optional title colour,
 * the icon image and the title text. On API 26 and later, fillAdaptiveIcon splits an adaptive icon
 * into a background layer behind the view and a foreground image. Subclasses must supply
 * onItemClick.
 */
package com.dorderio.core.fragment

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.base.activeIconColor
import com.dorderio.core.base.color
import com.dorderio.core.base.colorFromResources
import com.dorderio.core.base.dp
import com.dorderio.core.base.inactiveIconColor
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.applyTextColor
import com.dorderio.core.util.loadImageResource
import com.dorderio.core.util.setImageTint
import com.dorderio.core.util.setTextResource
import com.google.android.material.imageview.ShapeableImageView
import com.dorderio.core.R
import kotlin.LazyThreadSafetyMode

abstract class OptionsDialogFragment<T : OptionItem> : RecyclerDialogFragment<T>() {

    override val doInitialRefreshFromNetwork: Boolean = false

    /**
     * 0 leaves the row title colour as the layout sets it, because bind checks for non-zero first.
     */
    protected open val itemTitleColorId: Int = 0

    /**
     * Only has an effect on API 26 and later, and only for AdaptiveIconDrawable icons or
     * ShapeableImageView padding.
     */
    protected open val fillAdaptiveIcon: Boolean = false

    /**
     * Used as content padding for a ShapeableImageView when fillAdaptiveIcon is on; adaptive icons
     * replace it with -18dp.
     */
    protected open val nonAdaptiveIconPaddingDp: Int = 0

    override val dialogType: DialogScreenFragment.Type get() = DialogScreenFragment.Type.SHEET

    /**
     * Uses the same span-count test as itemLayoutId, so the dialog and its rows always agree on
     * grid or list.
     */
    override val layoutId: Int get() =
        if (getSpanCount() > 1) R.layout.dialog_options_grid
        else R.layout.dialog_options

    override fun itemLayoutId(viewType: Int): Int =
        if (getSpanCount() > 1) R.layout.item_option_grid
        else R.layout.item_option

    /** The layout of a row of [viewType]. */
    open fun getItemLayoutRes(viewType: Int): Int = itemLayoutId(viewType)

    /**
     * Goes through getItemLayoutRes, so overriding that method changes the row layout.
     */
    override fun getItemLayoutId(viewType: Int): Int = getItemLayoutRes(viewType)

    override fun createViewHolder(v: View, viewType: Int): ViewHolder = BaseViewHolder(v)

    abstract override fun onItemClick(view: View, position: Int)

    override fun getItems(): List<T> = getActions()

    /** The options offered; by default those of [getCache]. */
    open fun getActions(): List<T> = getCache()

    /** The options shown now. */
    val v: List<T> get() = items

    /** A selection state of the option at [position]; 0 by default. */
    open fun isItemSelectable(position: Int, item: T): Int = 0

    /** The colour of an option's icon. */
    open fun getItemColor(position: Int, item: T): Int = R.color.iconActive

    /**
     * Returns a colour resource id. In bind, 0 clears the tint, while iconActive and iconInactive
     * map to theme colours, not resource lookups.
     */
    protected open fun getItemIconId(position: Int, item: T): Int = getItemColor(position, item)

    protected val tvTitle: TextView? by ViewProperty(this, R.id.tvTitle, true)

    override fun onCreateView(bundle: Bundle?) {
        super.onCreateView(bundle)

        // A non-null title wins over getTitleId. With neither set, the header is hidden.
        title.let { title ->
            if (title != null)
                tvTitle?.text = title
            else if (getTitleId() != 0)
                tvTitle?.setTextResource(getTitleId())
            else
                tvTitle?.visibility = View.GONE
        }
    }

    override fun refresh() = super.refresh()

    open inner class BaseViewHolder(v: View) : ViewHolder(v) {
        // findViewById with !! throws if a row layout has no ivIcon.
        protected val ivIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivIcon)!! }
        protected val tvTitle: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvTitle)!! }
        // Rows are recycled, so a background swapped in for an adaptive icon is kept here and
        // restored on the next bind.
        private var originalIconBackground: Drawable? = null
        private var iconBackgroundSaved = false

        private val ivIconShapeable: ShapeableImageView? get() = ivIcon as? ShapeableImageView

        override fun bind(position: Int, item: T) {
            val iconId = getItemIconId(position, item)

            ivIcon.setImageTint(when (iconId) {
                0 -> 0
                R.color.iconActive -> itemView.context.activeIconColor
                R.color.iconInactive -> itemView.context.inactiveIconColor
                else -> this@OptionsDialogFragment.colorFromResources(iconId)
            })

            if (itemTitleColorId != 0) {
                when (iconId) {
                    R.color.iconActive -> tvTitle.applyTextColor(itemView.context.activeIconColor)
                    R.color.iconInactive -> tvTitle.applyTextColor(itemView.context.inactiveIconColor)
                    else -> tvTitle.setTextColor(tvTitle.context.color(itemTitleColorId))
                }
            }

            if (iconBackgroundSaved) {
                ivIcon.background = originalIconBackground
                iconBackgroundSaved = false
            }

            // For example, with fillAdaptiveIcon on and nonAdaptiveIconPaddingDp 8, this is 8.dp.
            // null means the padding is left unchanged.
            var paddingDp: Number? = if (fillAdaptiveIcon && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && ivIconShapeable != null)
                nonAdaptiveIconPaddingDp.dp
            else null

            // iconId takes precedence over icon. Padding is applied only when the chosen branch
            // yields a non-null result.
            if (item.iconId?.let {
                ivIcon.loadImageResource(it)
            } ?: item.icon?.let {
                ivIcon.setImageDrawable(
                    if (fillAdaptiveIcon && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && it is AdaptiveIconDrawable) {
                        // Adaptive icons fill the view: background layer goes behind, foreground is shown
                        if (ivIconShapeable != null) paddingDp = -18.dp

                        // Saved before overwriting, so the restore step above can undo it when the
                        // holder is rebound.
                        originalIconBackground = ivIcon.background
                        iconBackgroundSaved = true
                        ivIcon.background = it.background

                        it.foreground
                    } else it
                )
            } != null) {
                paddingDp?.toInt()?.let {
                    ivIconShapeable?.let { ivIcon ->
                        if (ivIcon.contentPaddingTop != it) {
                            ivIcon.post {
                                ivIcon.setContentPadding(it, it, it, it)
                            }
                        }
                    }
                }
            }

            // titleId takes precedence over title. If both are null, the text from a previous
            // binding stays.
            item.titleId?.let {
                tvTitle.setTextResource(it)
            } ?: item.title?.let {
                tvTitle.text = it
            }
        }
    }
}
