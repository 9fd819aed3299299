package com.dorderio.app.fragments.library

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The kit's colour palettes (Screen.BRAND_KIT_COLORS): each palette is a section row with its
 * name ("SECTION" items), followed by its colours. The add row asks for the name of a new palette,
 * a tap on a section renames its palette, and a tap on a colour selects its palette ([PaletteClickListener]).
 */
class BrandKitColors : BrandKitElements<BrandKitAsset>() {
    override val screen = Screen.BRAND_KIT_COLORS

    override val assetType get() = BrandKitAssetType.PALETTE

    override fun parseItem(joItem: JSONObject) = BrandKitAsset(joItem)
    override fun createItem(type: String) = BrandKitAsset(type)
    override fun copyItem(item: BrandKitAsset) = BrandKitAsset(item.joWithId)

    /** The palettes are kept for the kit's context. */
    val paletteCacheKey: BrandKitContext get() = brandKitContext

    var selectedColor: BrandKitAsset? = null
    var selectedPalette: BrandKitPalette? = null

    fun newItem(type: String) = createItem(type)

    fun addItem(index: Int, item: BrandKitAsset) = addItems(index, listOf(item))

    /** The palette of a section or colour row. */
    fun toPalette(item: BrandKitAsset) = cachedPalettes(paletteCacheKey)?.firstOrNull { it.id == item.paletteId }

    /** The list position of the item at [index]. */
    fun toScrollPosition(index: Int) = index + headerCount

    fun scrollToPosition(position: Int) = recyclerView.scrollToPosition(position)

    /** Nothing is being saved (see [setLoading]). */
    fun canProceed() = progressBar?.isVisible != true

    fun setLoading(loading: Boolean) {
        progressBar?.isVisible = loading
    }

    fun refreshItem(item: BrandKitAsset) {
        items.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    /** Shows which palette and colour are selected. */
    fun updatePreview() {
        adapter?.notifyDataSetChanged()
    }

    /** A section row for each palette, followed by its colours. */
    override fun getCache(): List<BrandKitAsset>? = cachedPalettes(paletteCacheKey)?.flatMap { palette ->
        listOf(newItem("SECTION").apply {
            name = palette.name
            paletteId = palette.id
        }) + palette.colors
    }

    override fun refreshFromNetwork() {
        recyclerUiScope.launchSafely {
            startRefreshing()
            val ja = Dorderio.repository.execute<JSONArray>(assetType.apiPath(brandKitContext.isCompany)).data
            if (ja != null) {
                brandKitContext.palettes = (0 until ja.length()).mapTo(mutableListOf()) { BrandKitPalette(ja.getJSONObject(it)) }
                setItems(getCache())
            } else if (!itemsLoaded) setItems(null)
            stopRefreshing()
        }
    }

    override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
        if (!checkCanAdd()) return
        showEditTextDialogResources(R.string.add_palette, R.string.name) { name ->
            if (name.isEmpty()) return@showEditTextDialogResources R.string.must_not_be_empty
            setLoading(true)
            val palette = BrandKitPalette().apply { this.name = name }
            recyclerUiScope.launchSafely {
                addPaletteResponse(name, Dorderio.repository.execute(assetType.apiPath(brandKitContext.isCompany), palette.toJson().toRequestBody()))
                setLoading(false)
            }
            null
        }
    }

    /** Asks for a new name of the palette of [section] and stores it on the server. */
    private fun renamePalette(section: BrandKitAsset, holder: ElementViewHolder) {
        val palette = toPalette(section) ?: return
        showEditTextDialogResources(R.string.edit_name, R.string.name, currentValue = section.name) { name ->
            if (name.isEmpty()) return@showEditTextDialogResources R.string.must_not_be_empty
            val renamed = palette.clone().apply { this.name = name }
            recyclerUiScope.launchSafely {
                updateSectionResponse(section, name, palette, holder, Dorderio.repository.execute(
                    "${assetType.apiPath(brandKitContext.isCompany)}/${palette.id}", renamed.toJson().toRequestBody(), method = MethodType.PATCH))
            }
            null
        }
    }

    override fun getItemViewType(itemIndex: Int): Int = if (items[itemIndex].type == "SECTION") SECTION_VIEW_TYPE else 0

    override fun getLayoutIdForType(viewType: Int): Int = when (viewType) {
        SECTION_VIEW_TYPE -> R.layout.item_brand_kit_palette_section
        0 -> R.layout.item_brand_kit_color
        else -> super.getLayoutIdForType(viewType)
    }

    override fun createFragmentViewHolder(v: View, viewType: Int) = AddHolder(v)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitAsset> =
        if (viewType < 0) createFragmentViewHolder(v, viewType) else ColorViewHolder(v)

    inner class AddHolder(v: View) : FragmentViewHolder(v) {
        init {
            v.setOnClickListener { showAddMenu() }
        }
    }

    /** A section row (its palette's name) or a colour row (its swatch and name). */
    inner class ColorViewHolder(v: View) : ElementViewHolder(v) {
        private val vColor: View? = v.findViewById(R.id.vColor)
        private val tvName: TextView? = v.findViewById(R.id.tvName)

        init {
            v.setBackgroundResource(R.drawable.bg_palette_section)
        }

        override fun bind(position: Int, item: BrandKitAsset) {
            super.bind(position, item)
            showProgress(false)
            if (item.type == "SECTION") {
                itemView.isActivated = item.paletteId == selectedPalette?.id
                itemView.setOnClickListener { renamePalette(item, this) }
            } else {
                itemView.isActivated = item == selectedColor
                vColor?.setBackgroundColor(runCatching { Color.parseColor(item.color) }.getOrDefault(Color.TRANSPARENT))
                tvName?.text = item.name.ifEmpty { item.color }
                itemView.setOnClickListener { PaletteClickListener(this@BrandKitColors)(items.indexOf(item)) }
            }
        }
    }

    companion object {
        const val SECTION_VIEW_TYPE = 1
    }
}
