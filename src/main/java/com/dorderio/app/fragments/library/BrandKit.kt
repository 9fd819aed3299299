/*
 * Shows the brand-kit fonts as a staggered grid of font family cards below placeholder and section
 * headers. Each card loads its typeface in the background and can expand into one row per TTF
 * variant. Items come from `brandKitContext.brandKitFonts`, filtered by the search query and with
 * local fonts left out. A network refresh first loads Google Fonts and only then hands over to the
 * superclass. Event-bus commands drive the upload progress bar and add new fonts through
 * `Fonts.addFontVariantToBrandKit`, whose callback updates or inserts list items.
 */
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
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.loadGoogleFonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.decamelize
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.fontFamiliesOf
import com.dorderio.app.utilities.toFontFamilyAndVariant
import com.dorderio.app.utilities.variantToStyle
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.string
import com.dorderio.core.util.inflate
import com.dorderio.app.Dorderio
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.toast
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.PopupMenu
import com.dorderio.pdf.R
import org.json.JSONObject
import kotlin.LazyThreadSafetyMode

class BrandKit : BrandKitElementsWithPlaceholders<BrandKitFont>() {

  inner class ViewHolder(v: View) : NamedElementViewHolder(v) {
    private val progressBar by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.progressBar) }
    private val tvFontFamily by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvFontFamily) }
    private val llStyles by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ViewGroup>(R.id.llStyles) }

    fun onSelected(selected: Boolean) {}

    override fun bind(position: Int, item: BrandKitFont) {
      super.bind(position, item)
      // `singleOrNull` gives null when a font has zero TTF variants or more than one, so such
      // cards show the bare family name.
      val style = item.variants.filter { it.format == "ttf" }.singleOrNull()?.url?.decamelize()
      val path = item.fileUrl("regular")
      val styleName = style?.variantToStyle()
      val standardFileName = path.decamelize()

      tvFontFamily.text =
        if (styleName == null || styleName == "Regular") item.family
        else "${item.family} $styleName"
      // Holders are recycled, so the old typeface is cleared and the spinner shown before the new
      // load starts; otherwise the previous item's font would show until the callback fires.
      tvFontFamily.typeface = null
      progressBar.visibility = View.VISIBLE

      // If the fragment is detached, this returns early: the spinner stays visible and expansion
      // is not restored for this bind.
      val activity = activity ?: return
      // The callback may arrive after the holder was rebound to another item, so the typeface is
      // applied only while `itemPosition` still equals the bound position.
      Fonts.loadTypeface(activity, brandKitContext.fontFamiliesOf(mutableListOf(item)).first(), standardFileName.variantToStyle()) { typeface ->
        if (itemPosition == position) {
          progressBar.visibility = View.INVISIBLE
          tvFontFamily.typeface = typeface
        }
      }

      // Rebuilds the style rows from the shared `expandedFonts` set, because a recycled holder
      // still holds the rows of its last item.
      setExpanded(item, isExpanded(item))
    }

    fun isExpanded(font: BrandKitFont) =
      expandedFonts.contains(font)

    /**
     * The parameter only keys the expansion set. The style rows are built from
     * `items[validItemPosition]`, and `llStyles` is emptied each time so toggling never duplicates
     * rows.
     */
    fun setExpanded(font: BrandKitFont, expanded: Boolean) {
      if (expanded)
        expandedFonts += font
      else
        expandedFonts -= font

      llStyles.removeAllViews()

      if (expanded) {
        validItemPosition?.let { position ->
          val font = items[position]
          // `return@z` skips non-TTF variants, acting like `continue` in the inline `forEach`.
          font.variants.forEach z@{
            if (it.format != "ttf")
              return@z
            val style = it.url.decamelize().variantToStyle()
            val row = llStyles.inflate(R.layout.font_style)
            val progressBar = row.findViewById<View>(R.id.progressBar)
            val tvFontFamily = row.findViewById<TextView>(R.id.tvFontFamily).apply {
              text = font.family
              typeface = null
            }
            row.findViewById<TextView>(R.id.tvStyle).text = style

            val fontPosition = position
            // Because `forEach` is inline, this `return` leaves `setExpanded` entirely, so no
            // further rows are added once the activity is gone.
            val activity = this@BrandKit.activity ?: return
            Fonts.loadTypeface(activity, brandKitContext.fontFamiliesOf(mutableListOf(font)).first(), style) { typeface ->
              if (itemPosition == fontPosition) {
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
   * Survives rebinding so expansion persists while scrolling. It is cleared whenever the item list
   * is replaced.
   */
  private val expandedFonts = mutableSetOf<BrandKitFont>()

  override val useStaggeredGrid: Boolean get() = true
  override val screen: Screen = Screen.BRAND_KIT
  override val assetType: BrandKitAssetType get() = BrandKitAssetType.FONT

  /**
   * A null collection stays null; otherwise only fonts passing `filtered` reach the adapter.
   */
  override fun setItems(items: Collection<BrandKitFont>?) {
    expandedFonts.clear()
    super.setItems(items?.filtered)
  }

  override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
    toolbarActivity()?.showDialog(
      DialogScreen.FONT_SOURCES.create().withArgs(
        "argBrandKitContext" to brandKitContext.ordinal
      )
    )
  }

  override val placeholderMediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.LIBRARY_ICON)

  /**
   * Marks the matching Google family as not complete for this context before removing it. After a
   * successful removal the cache is assigned to itself, so its setter runs again with the current
   * list.
   */
  override fun remove(item: BrandKitFont): BrandKitFont? {
    Fonts.GOOGLE.firstOrNull { it.family == item.family }?.setComplete(brandKitContext, false)
    return super.remove(item)?.also {
      if (brandKitContext.brandKitFonts != null)
        brandKitContext.brandKitFonts = brandKitContext.brandKitFonts
    }
  }

  override fun copyItem(item: BrandKitFont) = item.clone()

  override fun createItem(type: String) =
    BrandKitFont("", type)

  override fun parseItem(joItem: JSONObject) =
    BrandKitFont(joItem)

  /**
   * -2 is the fonts section header, 0 a font card and 1 the add card; other types fall through to
   * the superclass.
   */
  override fun getLayoutIdForType(viewType: Int) = when (viewType) {
    -2 -> R.layout.item_brand_kit_section_fonts
    0 -> R.layout.item_brand_kit_font_family
    1 -> R.layout.item_brand_kit_font_add
    else -> super.getLayoutIdForType(viewType)
  }

  override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitFont> = when (viewType) {
    -2 -> HeaderViewHolder(v, string(R.string.fonts))
    0 -> ViewHolder(v)
    else -> super.createViewHolder(v, viewType)
  }

  /**
   * Must agree with `headerViewCount`. With one header the only header is -2. In the company flow
   * the types are 23, then -2. Otherwise they are 22, 23, then -2.
   */
  override fun getHeaderViewType(position: Int) = when {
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
   * Never refreshes when signed out. When signed in, it refreshes if no supported fonts are known,
   * the cache is null, or the superclass asks for it.
   */
  override val doInitialRefreshFromNetwork: Boolean
    get() =
      isSignedIn &&
      (
        Fonts.SUPPORTED.isEmpty() ||
        brandKitContext.brandKitFonts == null ||
        super.doInitialRefreshFromNetwork
      )

  /**
   * For example, 1080 px wide gives 4 columns; anything under 480 px gives 1, and the `maxOf`
   * keeps it from reaching 0.
   */
  override val spanCount: Int
    get() = maxOf(1, screenSize().x / 240)

  /**
   * Any search query hides the placeholders, which drops `headerViewCount` to 1.
   */
  override val hasPlaceholders: Boolean
    get() = searchQuery.isEmpty()

  /**
   * Outside edit mode, clicking a card does nothing here.
   */
  override fun onItemClick(v: View, position: Int) {
    if (editMode)
      showFontMenu(v, position)
  }

  fun showFontMenu(v: View, position: Int) {
    val font = items[position]
    val activity = activity ?: return
    val popup = PopupMenu(activity, v, Gravity.END)
    popup.withTitles(R.id.delete to R.string.remove).inflate(R.menu.brand_kit_font)
    // Passes the delete menu item to `brandKit.button.remove`.
    brandKit.button.remove.set(popup.menu.findItem(R.id.delete))
    popup.setOnMenuItemClickListener { onFontMenuItemClick(font, it) }
    popup.show()
  }

  private fun onFontMenuItemClick(font: BrandKitFont, item: MenuItem): Boolean {
    if (item.itemId == R.id.delete)
      removeItem(font)

    // Returns true for every item, so the popup treats each click as handled.
    return true
  }

  fun toggleExpanded(item: BrandKitFont) {
    if (isAlive()) {
      // `positionOf` turns the list index into an adapter position. If the card is off screen the
      // cast yields null and the expansion set is left unchanged.
      val holder = recyclerView().findViewHolderForAdapterPosition(positionOf(items.indexOf(item))) as? ViewHolder
      holder?.setExpanded(item, !holder.isExpanded(item))
    }
  }

  override fun onCreateView(savedInstanceState: Bundle?) {
    super.onCreateView(savedInstanceState)
    brandKit.fontList.set(recyclerView())
  }

  /**
   * `folderId` is ignored; the whole font list is cached on the brand kit context.
   */
  override fun setCachedItems(folderId: Long, value: MutableList<BrandKitFont>?) {
    brandKitContext.brandKitFonts = value
  }

  val manualSearch: Boolean get() = true

  val paginated: Boolean get() = false

  override fun onEventMainThread(event: Event) {
    super.onEventMainThread(event)

    when (event.command) {
      "cmdFileUploadProgress" -> activity?.takeIf { !it.isFinishing }?.let {
        progressContainer?.visibility = View.VISIBLE
        // A missing `ConversionStatus` shows progress 0 and a determinate bar.
        val uploadProgress = event.obj as? ConversionStatus
        progressBar?.progress = uploadProgress?.progress ?: 0
        progressBar?.isIndeterminate = uploadProgress?.indeterminate == true
      }
      "cmdFileUploaded" -> activity?.takeIf { !it.isFinishing && isAlive() }?.let {
        progressContainer?.visibility = View.GONE
        // Upload events must carry both text and the file name, or the !! throws.
        val familyAndVariant = event.filePath!!.toFontFamilyAndVariant()
        addFontToBrandKit(event.text!!, familyAndVariant.first, familyAndVariant.second, true)
      }
      "cmdFileUploadFail" -> activity?.takeIf { !it.isFinishing }?.let {
        progressContainer?.visibility = View.GONE
      }
      "cmdFontSelected" -> activity?.takeIf { !it.isFinishing && isAlive() }?.let {
        val font = event.obj as? GoogleFontFamily
        font?.let {
          // Adds the family using its first file URL and first variant, with `ignoreVariant`
          // false.
          addFontToBrandKit(font.fileUrls.values.first(), font.family, font.variants.first(), false)
        }
      }
      "cmdBrandKitItemsUpdated" ->
        if (event.obj == BrandKitAssetType.FONT)
          refresh()
    }
  }

  private fun addFontToBrandKit(url: String, family: String, variant: String, ignoreVariant: Boolean = false) {
    // Does nothing until the cache is loaded, so fonts picked before the first load are dropped.
    if (brandKitContext.brandKitFonts != null) {
      val activity = activity ?: return
      progressContainer?.visibility = View.VISIBLE
      progressBar?.isIndeterminate = true
      Fonts.addFontVariantToBrandKit(activity, brandKitContext, url, family, variant, ignoreVariant) { font ->
        // Listed fonts of the same family get updated, otherwise the new font is added
        if (font != null) {
          // Cards of an existing family are rebound; an empty list triggers a full refresh;
          // otherwise the font is inserted at the top. The spinner is hidden even when `font` is
          // null.
          val allFonts = items.filter { it.family == font.family }

          if (allFonts.isNotEmpty())
            allFonts.forEach { notifyItemChanged(items.indexOf(it)) }
          else if (items.isEmpty())
            refresh()
          else
            addItems(0, listOf(font))
        }

        progressContainer?.visibility = View.GONE
      }
    }
  }

  override fun onPause() {
    // The font request thread is released before the superclass pause runs.
    Fonts.releaseRequestThread(requireActivity())
    super.onPause()
  }

  // Search matches the family name or the style name of any TTF file
  private val Collection<BrandKitFont>.filtered: List<BrandKitFont>
    get() = filter { font ->
      !font.isLocal
      && (searchQuery.isEmpty() || matchesSearchQuery(font.family) || font.variants.any {
        it.format == "ttf" && matchesSearchQuery(it.url.decamelize().variantToStyle())
      })
    }

  override fun getCachedItems(folderId: Long): MutableList<BrandKitFont>? =
    brandKitContext.brandKitFonts

  override val itemsOffset: Int
    get() =
      if (getCache()?.filtered?.isEmpty() == true && editMode && !refreshing && (!isSearching() || searchQuery.isEmpty())) 1 else 0

  override fun refreshFromNetwork() = fetchItems(true)

  /**
   * Google Fonts are loaded first. With `refresh` true the cache is cleared so the superclass
   * reloads it. On failure refreshing stops, and a toast appears only when visible, advising a
   * retry when online or a connection check when offline.
   */
  fun fetchItems(refresh: Boolean) {
    lifecycleScope.launchSafely {
      val fontsLoaded = Dorderio.repository.loadGoogleFonts()

      if (refresh)
        brandKitContext.brandKitFonts = null

      if (fontsLoaded) {
        super.refreshFromNetwork()
      } else {
        stopRefreshing()

        if (isVisibleToUser) {
          val message = StringBuilder().append(string(R.string.could_not_access_google_fonts)).append('\n')
          val online = isOnline(activity)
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
