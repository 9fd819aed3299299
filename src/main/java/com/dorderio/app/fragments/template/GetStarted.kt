/*
 * Shows the get-started actions in a nested recycler. loadItems picks the company or default
 * action list by isCompanyFlow, and getItemViewType gives each position a view type.
 * getItemLayoutId and getViewHolder then map that type to a layout and a holder. A click is
 * tracked in Analytics before the item's onClick runs against the hosting activity. Items come
 * only from the local lists, so the network refresh is empty.
 */
package com.dorderio.app.fragments.template

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.EventParams
import com.dorderio.app.model.GetStartedAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.activity
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.recycler.FragmentNestedRecycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.applyBackgroundColor
import com.dorderio.core.util.bind
import com.dorderio.app.network.toLogString
import com.dorderio.core.util.withAlpha
import com.dorderio.pdf.R
import java.util.ArrayList

class GetStarted(
    fragment: ScreenFragment,
    recyclerView: RecyclerView,
    viewHolder: RecyclerViewHolder<*>
) : FragmentNestedRecycler<GetStartedAction>(fragment, recyclerView, viewHolder) {
    companion object {
        const val DEFAULT_VIEW = 0
        const val FIRST_VIEW = 1
        const val AI_IMAGE_VIEW = 2
        const val AI_WRITE_VIEW = 3
    }

    /**
     * Items never come from the network, so no initial network refresh is asked for.
     */
    override val doInitialRefreshFromNetwork = false

    init {
        setup()
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]

        Analytics.track("Get started click", EventParams.of("item", item.toLogString()))

        // If the view's context gives no activity, the click is still tracked but onClick never
        // runs.
        v.context?.activity?.let(item.onClick)
    }

    /**
     * Filtering into a new ArrayList leaves the shared action lists unchanged. Any action whose
     * isAvailable returns false is dropped before display.
     */
    override fun loadItems(): List<GetStartedAction> =
        (if (isCompanyFlow) GetStartedAction.companyActions else GetStartedAction.defaultActions).filterTo(
            ArrayList()
        ) { it.isAvailable() }

    override fun refreshFromNetwork() {}

    /**
     * No placeholder rows are supported, so any call throws.
     */
    override fun getPlaceholderViewHolder(v: View, viewType: Int): Nothing = throw IllegalStateException()

    override fun getViewHolder(v: View, viewType: Int): RecyclerViewHolder<GetStartedAction> =
        when (viewType) {
            FIRST_VIEW -> FirstViewHolder(v)
            AI_IMAGE_VIEW -> AiImageViewHolder(v)
            AI_WRITE_VIEW -> AiWriteViewHolder(v)
            else -> ViewHolder(v)
        }

    override fun getItemLayoutId(viewType: Int): Int =
        when {
            viewType == AI_IMAGE_VIEW -> R.layout.item_get_started_ai_image
            viewType == AI_WRITE_VIEW -> R.layout.item_get_started_ai_write
            viewType != FIRST_VIEW -> R.layout.item_get_started_action
            isCompanyFlow -> R.layout.item_get_started_action_first_business
            else -> R.layout.item_get_started_action_first
        }

    // The first item always uses the first-item layout, whatever its action
    override fun getItemViewType(position: Int): Int =
        when {
            // The position test runs first, so an AI_IMAGE action at position 0 gets FIRST_VIEW
            // and FirstViewHolder. Its tvAi colour is then never set.
            position == 0 -> FIRST_VIEW
            items[position] == GetStartedAction.AI_IMAGE -> AI_IMAGE_VIEW
            items[position] == GetStartedAction.AI_WRITE -> AI_WRITE_VIEW
            else -> DEFAULT_VIEW
        }

    /**
     * Binds only the title, so every layout used here must contain tvTitle.
     */
    open inner class BaseViewHolder(v: View) : RecyclerViewHolder<GetStartedAction>(this@GetStarted, v) {
        private val tvTitle: TextView by bind(R.id.tvTitle)

        override fun bindItem(position: Int, item: GetStartedAction) {
            item.bindTitle(tvTitle, item.title)
        }
    }

    inner class ViewHolder(v: View) : BaseViewHolder(v) {
        private val ivImage: ImageView by bind(R.id.ivImage)

        override fun bindItem(position: Int, item: GetStartedAction) {
            super.bindItem(position, item)

            ivImage.setImageResource(
                if (isCompanyFlow) item.companyImage else item.image
            )
        }
    }

    inner class FirstViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isCompanyFlow)
                // The tint is applied once, when the holder is created, not on each bind.
                v.findViewById<View>(R.id.rlBackground).applyBackgroundColor(v.accentColor.withAlpha(0x33))
        }
    }

    inner class AiImageViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isCompanyFlow)
                // The AI image label uses the primary colour at alpha 0x80. The AI write label
                // below uses it fully opaque.
                v.findViewById<TextView>(R.id.tvAi).setTextColor(v.context.primaryColor.withAlpha(0x80))
        }
    }

    inner class AiWriteViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isCompanyFlow)
                v.findViewById<TextView>(R.id.tvAi).setTextColor(v.context.primaryColor)
        }
    }
}
