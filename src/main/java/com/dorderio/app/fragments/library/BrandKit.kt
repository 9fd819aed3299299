package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily3
import com.dorderio.app.model.cacheEntry
import com.dorderio.app.model.cachedFonts
import com.dorderio.app.model.saveFontsCacheKey
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.decamelize
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.toFamilyAndVariant
import com.dorderio.app.utilities.toStyleName
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.string
import com.dorderio.core.util.inflate
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.isInternetAvailable
import com.dorderio.core.util.safeLaunch
import com.dorderio.core.util.toast
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.PopupMenu
import com.dorderio.pdf.R
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

class BrandKit : BrandKitElementsWithPlaceholders<BrandKitFont>() {

  inner class ViewHolder(v: View) : ElementViewHolder(v) {
    private val progressBar by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.progressBar) }
    private val tvFontFamily by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvFontFamily) }
    private val llStyles by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ViewGroup>(R.id.llStyles) }

    override fun onSelected(selected: Boolean) {}

    override fun bind(position: Int, item: BrandKitFont) {
      super.bind(position, item)
      // A style suffix is shown only when the font has exactly one TTF file; with none or several,
      // singleOrNull gives null and the title is just the family.
      val style = item.files.filter { it.format == "ttf" }.singleOrNull()?.url?.decamelize()
      val path = item.fileUrl("regular")
      val styleName = style?.toStyleName()
      val standardFileName = path.decamelize()

      tvFontFamily.text =
        if (styleName == null || styleName == "Regular") item.family
        else "${item.family} $styleName"
      // Clears any typeface left from the font this recycled holder showed before, so the title
      // shows in the default face until the new one loads.
      tvFontFamily.typeface = null
      progressBar.visibility = View.VISIBLE

      val activity = activity ?: return
      Fonts.loadTypeface(activity, brandKitContext.fontFamilies(mutableListOf(item)).toList(), standardFileName) { typeface ->
        if (currentPosition() == position) {
          progressBar.visibility = View.INVISIBLE
          tvFontFamily.typeface = typeface
        }
      }

      // Rebuilds the style rows for this item, since a recycled holder may still hold rows from
      // another font.
      setExpanded(item, isExpanded(item))
    }

    fun isExpanded(font: BrandKitFont) =
      expandedFonts.contains(font)

    fun setExpanded(font: BrandKitFont, expanded: Boolean) {
      if (expanded)
        expandedFonts += font
      else
        expandedFonts -= font

      // Clears old rows first so repeated toggles or rebinds never stack duplicate style rows.
      llStyles.removeAllViews()

      if (expanded) {
        positionOrNull()?.let { position ->
          val font = items[position]
          font.files.forEach z@{
            if (it.format != "ttf")
              return@z
            val style = it.url.decamelize().toStyleName()
            val row = llStyles.inflate(R.layout.font_style)
            val progressBar = row.findViewById<View>(R.id.progressBar)
            val tvFontFamily = row.findViewById<TextView>(R.id.tvFontFamily).apply {
              text = font.family
              typeface = null
            }
            row.findViewById<TextView>(R.id.tvStyle).text = style

            val fontPosition = position
            // This return leaves setExpanded, not just this file, so no further rows are added
            // once the activity is gone.
            val activity = this@BrandKit.activity ?: return
            Fonts.loadTypeface(activity, brandKitContext.fontFamilies(mutableListOf(font)).toList(), style) { typeface ->
              if (currentPosition() == fontPosition) {
                progressBar.visibility = View.INVISIBLE
                tvFontFamily.typeface = typeface
              }
            }

            llStyles.addView(row)
          }
        }
      }
    }
  }

  /**
   * Expansion is tracked by font equality across rebinds and is cleared whenever the list is
   * replaced.
   */
  private val expandedFonts = mutableSetOf<BrandKitFont>()

  override val useStaggeredGrid: Boolean get() = true
  override val screen: Screen = Screen.BRAND_KIT
  override val type: BrandKitAssetType get() = BrandKitAssetType.FONT

  override fun setItems(items: Collection<BrandKitFont>?) {
    expandedFonts.clear()
    // Placeholders and temporary fonts never reach the adapter, and the search query is applied
    // here.
    super.setItems(items?.filtered)
  }

  override fun showFontSources(type: String, elementType: BrandKitAssetType) {
    toolbarActivity()?.showDialog(
      DialogScreen.FONT_SOURCES.create().withArgs(
        "argBrandKitContext" to brandKitContext.ordinal
      )
    )
  }

  override val placeholderMediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.LIBRARY_ICON)

  override fun remove(item: BrandKitFont): BrandKitFont? {
    // Only the first Google font with the same family name is marked as no longer in the brand
    // kit.
    Fonts.googleFonts.firstOrNull { it.family == item.family }?.setInBrandKit(brandKitContext, false)
    return super.remove(item)?.also {
      // Updates the saved cache key only when a font cache exists, and only after the base removal
      // returned an item.
      if (brandKitContext.cachedFonts != null)
        saveFontsCacheKey(brandKitContext, brandKitContext.cacheKey())
    }
  }

  override fun copyItem(item: BrandKitFont) = item.clone()

  override fun createItem(type: String) =
    BrandKitFont("", type)

  override fun parseItem(joItem: JSONObject) =
    BrandKitFont(joItem)

  override fun getLayoutResource(viewType: Int) = when (viewType) {
    -2 -> R.layout.item_brand_kit_section_fonts
    0 -> R.layout.item_brand_kit_font_family
    1 -> R.layout.item_brand_kit_font_add
    else -> super.getLayoutResource(viewType)
  }

  override fun onCreateViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitFont> = when (viewType) {
    -2 -> HeaderViewHolder(v, string(R.string.fonts))
    0 -> ViewHolder(v)
    else -> super.onCreateViewHolder(v, viewType)
  }

  /**
   * Must stay in step with headerViewCount: 1 header (just the section header), 2 in the company
   * flow (23, then header), otherwise 3 (22, 23, then header).
   */
  override fun getItemViewType(position: Int) = when {
    headerViewCount == 1 -> -2
    isCompanyFlow -> if (position == 0) 23 else -2
    position == 0 -> 22
    position == 1 -> 23
    else -> -2
  }

  override val headerViewCount: Int
    get() =
      if (!hasPlaceholders) 1
      else if (isCompanyFlow) 2
      else 3

  /**
   * Never fetches from the network when signed out. Otherwise it fetches if the font list or font
   * cache is missing.
   */
  override val doInitialRefreshFromNetwork: Boolean
    get() =
      isSignedIn &&
      (
        Fonts.supportedFonts.isEmpty() ||
        brandKitContext.cachedFonts == null ||
        super.doInitialRefreshFromNetwork
      )

  /**
   * For example, a width of 1080 px gives 1080 / 240 = 4 columns. Widths under 240 still get 1.
   */
  override val spanCount: Int
    get() = maxOf(1, screenSize().x / 240)

  override val hasPlaceholders: Boolean
    get() = searchQuery.isEmpty()

  override fun onItemClick(v: View, position: Int) {
    if (canEdit)
      showFontMenu(v, position)
  }

  override fun showFontMenu(v: View, position: Int) {
    val font = items[position]
    val activity = activity ?: return
    val popup = PopupMenu(activity, v, Gravity.END)
    popup.withItemTitles(R.id.delete to R.string.remove).inflate(R.menu.brand_kit_font)
    brandKit.button.remove.set(popup.menu.findItem(R.id.delete))
    popup.setOnMenuItemClickListener { onFontMenuItemClick(font, it) }
    popup.show()
  }

  private fun onFontMenuItemClick(font: BrandKitFont, item: MenuItem): Boolean {
    if (item.itemId == R.id.delete)
      deleteItem(font)

    return true
  }

  override fun toggleExpanded(item: BrandKitFont) {
    if (isAlive()) {
      // Only a holder that is currently bound can toggle. If the item is off screen, the cast
      // gives null and nothing changes.
      val holder = recyclerView().findViewHolderForAdapterPosition(toAdapterPosition(items.indexOf(item))) as? ViewHolder
      holder?.setExpanded(item, !holder.isExpanded(item))
    }
  }

  override fun onCreateView(savedInstanceState: Bundle?) {
    super.onCreateView(savedInstanceState)
    brandKit.fontList.set(recyclerView())
  }

  override fun saveItems(folderId: Long, value: List<BrandKitFont>?) {
    brandKitContext.cachedFonts = value
  }

  override val manualSearch: Boolean get() = true

  override val paginated: Boolean get() = false

  override fun onEventMainThread(event: Event) {
    super.onEventMainThread(event)

    when (event.command) {
      "cmdFileUploadProgress" -> activity?.takeIf { !it.isFinishing }?.let {
        uploadProgressContainer()?.visibility = View.VISIBLE
        val uploadProgress = event.obj as? ConversionStatus
        uploadProgressBar()?.progress = uploadProgress?.progress ?: 0
        uploadProgressBar()?.isIndeterminate = uploadProgress?.isIndeterminate == true
      }
      "cmdFileUploaded" -> activity?.takeIf { !it.isFinishing && isAlive() }?.let {
        uploadProgressContainer()?.visibility = View.GONE
        // Upload events must carry both text and extraText, or the !! throws.
        val familyAndVariant = event.extraText!!.toFamilyAndVariant()
        addFontToBrandKit(event.text!!, familyAndVariant.first, familyAndVariant.second, true)
      }
      "cmdFileUploadFail" -> activity?.takeIf { !it.isFinishing }?.let {
        uploadProgressContainer()?.visibility = View.GONE
      }
      "cmdFontSelected" -> activity?.takeIf { !it.isFinishing && isAlive() }?.let {
        val font = event.obj as? FontFamily3
        font?.let {
          // Uses the first file URL and first variant. first() throws if either is empty.
          addFontToBrandKit(font.fileUrls.values.first(), font.family, font.variants.first(), false)
        }
      }
      "cmdBrandKitItemsUpdated" ->
        if (event.obj == BrandKitAssetType.FONT)
          refreshItems()
    }
  }

  private fun addFontToBrandKit(url: String, family: String, variant: String, ignoreVariant: Boolean = false) {
    uploadProgressContainer()?.visibility = View.VISIBLE
    uploadProgressBar()?.isIndeterminate = true

    if (brandKitContext.cachedFonts != null) {
      val activity = activity ?: return
      Fonts.addFontVariantToBrandKit(activity, brandKitContext, url, family, variant, ignoreVariant) { font ->
        // Listed fonts of the same family get updated, otherwise the new font is added
        if (font != null) {
          // Rows of the same family are refreshed instead of adding a duplicate. An empty list is
          // reloaded in full, and otherwise the font goes to the top.
          val allFonts = items.filter { it.family == font.family }

          if (allFonts.isNotEmpty())
            allFonts.forEach { updateItem(it) }
          else if (isEmpty)
            refreshItems()
          else
            addItem(0, font)
        }

        // Hidden even when no font came back.
        uploadProgressContainer()?.visibility = View.GONE
      }
    }
  }

  override fun onPause() {
    Fonts.releaseRequestThread(requireActivity())
    super.onPause()
  }

  // Search matches the family name or the style name of any TTF file
  private val Collection<BrandKitFont>.filtered: List<BrandKitFont>
    get() = filter { font ->
      !font.isPlaceholder && !font.isTemporary
      && (searchQuery.isEmpty() || matchesSearchQuery(font.family) || font.files.any {
        it.format == "ttf" && matchesSearchQuery(it.url.decamelize().toStyleName())
      })
    }

  override fun getItemsForFolder(folderId: Long): List<BrandKitFont>? =
    brandKitContext.cachedFonts

  override val itemsOffset: Int
    get() =
      if (cachedItems()?.filtered?.isEmpty() == true && canEdit && !isLoading() && (!isSearchActive() || searchQuery.isEmpty())) 1 else 0

  override fun fetchItems(refresh: Boolean) {
    lifecycleScope.safeLaunch {
      // Brand kit items are fetched only after Google Fonts loaded. On failure, the refresh
      // indicator is stopped instead.
      val fontsLoaded = repository.loadGoogleFonts()

      if (refresh)
        cacheEntry("${Screen.BRAND_KIT_COLORS.name}_${if (brandKitContext.isCompany) "company" else "user"}_0").setTimestamp(0L)

      if (fontsLoaded) {
        super.fetchItems(refresh)
      } else {
        finishRefresh()

        if (visibleToUser) {
          // The second line depends on connectivity: retry later when online, check the connection
          // when offline.
          val message = StringBuilder().append(string(R.string.could_not_access_google_fonts)).append('\n')
          val online = activity.isInternetAvailable()
          toast(
            message.append(
              string(if (online) R.string.please_try_again_soon else R.string.please_check_your_connection)
            ).toString()
          )
        }
      }
    }
  }
}
