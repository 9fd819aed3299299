package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.dimensionPixelSize
import com.dorderio.core.base.formatString
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgument
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

@AndroidEntryPoint
class Placeholders : HiltRecyclerScreenFragment<FormatCategory>() {

    companion object {
        const val ROOT_VIEW = 1
        const val LEAF_VIEW = 2
    }

    @Inject
    lateinit var formatsRepository: FormatsRepository

    override val screen = Screen.PLACEHOLDERS

    private val rlContent by ViewProperty<View>(this, R.id.rlContent, true)
    private val bSettings by ViewProperty<View>(this, R.id.bSettings)

    /**
     * Only format rows open generated templates; taps on category rows do nothing.
     */
    override fun onItemClick(v: View, i: Int) {
        (items[i] as? LayoutFormat)?.let { toolbarActivity?.replaceScreen(Screen.GENERATED_TEMPLATES.create().withArgument("argLayoutFormat" to toJsonString(it)), com.pspdfkit.R.id.container, Transition.OPEN, true, true) }
    }

    override val layoutId: Int get() = R.layout.fragment_placeholders

    override fun getItemLayoutId(viewType: Int): Int = when (viewType) {
        ROOT_VIEW -> R.layout.item_format_root_placeholders
        else -> R.layout.item_format_leaf
    }

    override val manualShadowCaster: View? get() = rlContent
    override val useCacheAsynchronously: Boolean get() = true
    /**
     * The list starts from getCache rather than a network refresh.
     */
    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Content area is one and a half tab heights, rounded down by integer division, e.g. 49px
        // gives 73px.
        rlContent?.layoutParams?.height = dimensionPixelSize(R.dimen.tab_layout_height) * 3 / 2

        bSettings.setOnClickListener {
            val incentive = Incentive.current()

            // The setup incentive takes priority over settings; if there is no activity, the click
            // is dropped.
            if (incentive == Incentive.SETUP)
                incentive.show(toolbarActivity ?: return@setOnClickListener)
            else
                toolbarActivity?.navigateTo(Constants.settingsScreens().toList())
        }

        // Both view types are registered so either row layout can be inflated.
        configureViewType(ROOT_VIEW)
        configureViewType(LEAF_VIEW)
    }

    // Categories without child formats are shown as leaves
    override fun getItemViewType(i: Int) = if (items[i].formats.isEmpty()) LEAF_VIEW else ROOT_VIEW

    override fun createViewHolder(v: View, i: Int): RecyclerScreenFragment<FormatCategory>.ItemViewHolder = ViewHolder(v)

    override fun refreshContent() = refreshItems()

    // Each category relevant to the app, followed by its formats that belong to it
    override fun getCache(): List<FormatCategory> = mutableListOf<FormatCategory>().apply {
        // Flattens the list so each relevant category row is followed directly by its own relevant
        // formats; a child format that is not a LayoutFormat makes the cast throw.
        for (format in formatsRepository.getCategories().asSequence().filter(FormatCategory::isRelevantToApp)) {
            add(format)

            for (layoutFormat in format.formats)
                if ((layoutFormat as LayoutFormat).isRelevantIn(format))
                    add(layoutFormat)
        }
    }

    private inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private var item: FormatCategory? = null

        private val tvName by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }

        override fun bind(i: Int, item: FormatCategory) {
            this.item = item
            tvName.text = if (item !is LayoutFormat) {
                item.title
            } else {
                // A format with no title shows only its size; otherwise the title and size are
                // combined in one string.
                if (item.title.isEmpty())
                    item.sizeText
                else
                    formatString(R.string.s1_s2_in_brackets, item.title, item.sizeText)
            }
        }
    }
}
