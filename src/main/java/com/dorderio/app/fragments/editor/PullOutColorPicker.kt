package com.dorderio.app.fragments.editor

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.network.Repository
import com.dorderio.core.base.toHex
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R

/**
 * The editor's colour panel (Screen.PULL_OUT_COLOR_PICKER): the recently picked colours, the design's own and those
 * extracted from its images (which the editor sends as "cmdShowColors" when asked with "cmdRequestColors"), the brand
 * kit's colours and palettes, and the default colours. A tapped colour goes to the editor as "cmdColorSelected".
 */
class PullOutColorPicker : RecyclerScreenFragment<PullOutColorPicker.ColorItem>() {
    override val screen = Screen.PULL_OUT_COLOR_PICKER

    /** A colour of the panel and where it comes from. */
    data class ColorItem(val color: Int, val type: ColorsType) {
        /** A brand kit colour, given as "#rrggbb" (transparent when it names none). */
        constructor(color: String?, type: ColorsType) : this(try { Color.parseColor(color) } catch (e: RuntimeException) { Color.TRANSPARENT }, type)
    }

    val repository: Repository get() = Dorderio.repository

    /** The brand kit whose colours are offered: the company's in the company flow, else the user's. */
    val brandKitContext: BrandKitContext = BrandKitContext.editorDefault()

    private var designColors: List<Int> = emptyList()
    private var extractedColors: List<Int> = emptyList()

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_brand_kit_color

    override fun createViewHolder(v: View, viewType: Int) = ColorViewHolder(v)

    override fun getCache(): List<ColorItem> = colorItems()

    override fun refreshFromNetwork() {
        LogRequestColors()
        recyclerUiScope.launchSafely {
            startRefreshing()
            RefreshColorsFromBrandKit(this@PullOutColorPicker)()
            RefreshPaletteFromBrandKit(this@PullOutColorPicker)()
            RefreshColorsUi(this@PullOutColorPicker)(this)
            stopRefreshing()
        }
    }

    override fun onItemClick(v: View, position: Int) = SectionItemClickHandler(this)(position)

    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdShowColors") {
            @Suppress("UNCHECKED_CAST")
            designColors = (event.data as? List<Int>).orEmpty()
            @Suppress("UNCHECKED_CAST")
            extractedColors = (event.extra as? List<Int>).orEmpty()
            updateColorsUi(this)
        }
    }

    /** Hands [item]'s colour to the editor and keeps it first among the recent colours. */
    fun selectColor(item: ColorItem) {
        recentColors.remove(item.color)
        recentColors.add(0, item.color)
        while (recentColors.size > MAX_RECENT_COLORS) recentColors.removeAt(recentColors.lastIndex)
        Event("cmdColorSelected", number = item.color).send()
        updateColorsUi(this)
    }

    private fun colorItems(): List<ColorItem> {
        val brandKitColors = brandKitContext.colors.orEmpty() + brandKitContext.palettes.orEmpty().flatMap { it.colors }
        return recentColors.map(RecentColorMapper) + designColors.map(DesignColorMapper) +
            extractedColors.map(ExtractedColorMapper) +
            brandKitColors.map(if (brandKitContext.isCompany) CompanyAssetColorMapper else UserAssetColorMapper) +
            resources.getIntArray(R.array.default_colors).map(DefaultColorMapper)
    }

    /** A colour's swatch and its hex value. */
    inner class ColorViewHolder(v: View) : ItemViewHolder(v) {
        private val vColor: View? = v.findViewById(R.id.vColor)
        private val tvName: TextView? = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: ColorItem) {
            vColor?.setBackgroundColor(item.color)
            tvName?.text = item.color.toHex()
        }
    }

    companion object {
        const val MAX_RECENT_COLORS = 8

        /** The colours picked last, the latest first. */
        val recentColors = mutableListOf<Int>()

        /** The brand kit the picker loads, or null when it has none it may use. */
        fun brandKitContextOf(picker: PullOutColorPicker): BrandKitContext? = picker.brandKitContext.takeIf { it.isAvailable() }

        fun repositoryOf(picker: PullOutColorPicker): Repository = picker.repository

        /** Shows the picker's colours anew. */
        fun updateColorsUi(picker: PullOutColorPicker) {
            if (picker.isAdded) picker.setItems(picker.colorItems())
        }
    }
}
