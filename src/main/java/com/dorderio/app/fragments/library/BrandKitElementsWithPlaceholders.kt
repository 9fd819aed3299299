package com.dorderio.app.fragments.library

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.CustomColorPicker
import com.dorderio.app.fragments.HuePickerUpdater
import com.dorderio.app.model.Event
import com.dorderio.core.base.colorToHex
import androidx.annotation.StringRes
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.isAlive
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.Company
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.core.util.instanceKey
import com.squareup.picasso.Picasso
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showToast
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.inflate
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.PopupMenu
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * A brand kit page whose folders can hold placeholders (the company's slots for the assets that
 * designs fill in): the rows before the items are its own ([headerViewCount]).
 */
abstract class BrandKitElementsWithPlaceholders<T : BrandKitItem> : BrandKitElements<T>() {
    /** The picker flows whose uploads fill a placeholder. */
    open val placeholderMediaPickingFlows: List<MediaPickingFlow> = emptyList()

    /** The flow this page was opened for. */
    var pickingFlow: MediaPickingFlow? = null

    /** Placeholders are shown even where the folder would not show them. */
    var forcePlaceholders = false

    open val hasPlaceholders: Boolean get() = editMode

    open val headerViewCount: Int get() = itemsOffset
    override val headerCount: Int get() = headerViewCount

    open val emptyViewTextId: Int get() = R.string.no_results
    override val emptyTextRes: Int get() = emptyViewTextId

    /** The items can be edited in place. */
    val isLogoEditable: Boolean get() = editMode

    /** The folder shown, or null at the top level. */
    fun currentFolder(): BrandKitFolder? = brandKitContext.folders.values.flatten().firstOrNull { it.id == currentFolderId }

    /** The page inserts texts into the editor's text being edited, not kit elements. */
    val textOnly: Boolean get() = arguments?.getBoolean("argEditorReplaceText") == true

    /** The page is still shown and usable. */
    val active: Boolean get() = isAlive()

    /** Counts a use of the kit's element [key] (a field's key) for the analytics. */
    fun markElementUsed(key: String?) = Analytics.track("Brand Kit Element Used", mapOf("key" to key, "context" to brandKitContext.name))

    /** The page shows the kit's placeholders row ([PlaceholdersViewHolder]). */
    val placeholderMode: Boolean get() = hasPlaceholders

    /** The flow that opened this page to pick an element, if one did. */
    val mediaPickingFlow: MediaPickingFlow? get() = arguments?.getString("argMediaPickingFlow")?.let { runCatching { MediaPickingFlow.valueOf(it) }.getOrNull() }

    /** The placeholder keys whose element is being loaded. */
    private val loadingKeys = HashSet<String>()

    /** Starts loading the element of placeholder [key]; false while it is already loading. */
    fun startLoading(key: String) = loadingKeys.add(key)

    fun finishLoading(key: String) { loadingKeys.remove(key) }

    /** Palettes without colours are shown too (to be filled) while editing. */
    open val showAllPalettes: Boolean get() = editMode

    /** Loading the kit's colours or palettes failed. */
    fun onLoadError() = onActionFailed(true)

    /** The placeholders row, once shown. */
    var placeholdersHolder: PlaceholdersViewHolder? = null

    /** The placeholder key whose slot waits for an element (the slot tapped last), if any. */
    fun getAssetKey(): String? = loadingKeys.firstOrNull()

    /** An element picked for the placeholder [key] ends its loading and is shown in its slot. */
    fun handleItem(item: BrandKitItem, key: String?) {
        key ?: return
        finishLoading(key)
        placeholdersHolder?.let { holder -> holder.placeholderViews[key]?.let { holder.updateElement(it, key, item) } }
    }

    /** The kit colour [asset] is added on the server and fills the placeholder [key]. */
    suspend fun addAsset(asset: BrandKitAsset, key: String) {
        val r = repository.execute<JSONObject>(BrandKitAssetType.COLOR.apiPath(brandKitContext.isCompany), asset.toJson().toRequestBody())
        r.data?.let { handleItem(BrandKitAsset(it), key) } ?: onActionFailed(true)
    }

    /** The kit colour [asset] was changed on the server: its placeholder [key] and the list show it. */
    fun onAssetUpdated(asset: BrandKitAsset, key: String) {
        handleItem(asset, key)
        refreshAdapter()
    }

    /** A picked element comes back ("cmdBrandKitElementSelected") while a slot waits for one ([handleBrandKitEvent]). */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (event.command == "cmdBrandKitElementSelected" && getAssetKey() != null) lifecycleScope.launchSafely { handleBrandKitEvent(event) }
    }

    /** Opens the editor's text editor on the kit text [item]. */
    fun openTextEditor(item: BrandKitItem) =
        Event("cmdBrandKitElementSelected", instanceKey(this), data = item, brandKitContext = brandKitContext, flag = true).send()

    override fun getLayoutIdForType(viewType: Int): Int = when (viewType) {
        PLACEHOLDERS_VIEW_TYPE -> R.layout.item_brand_kit_placeholders
        PALETTES_VIEW_TYPE -> R.layout.item_brand_kit_palettes
        FIELDS_VIEW_TYPE -> R.layout.item_brand_kit_fields
        else -> super.getLayoutIdForType(viewType)
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = when (viewType) {
        PALETTES_VIEW_TYPE -> PalettesViewHolder(v)
        PLACEHOLDERS_VIEW_TYPE -> PlaceholdersViewHolder(v)
        FIELDS_VIEW_TYPE -> FieldsViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    /**
     * The kit's details row (header row [FIELDS_VIEW_TYPE]): a row for each of the brand fields with a value,
     * its title and value; a tap on a row uses the value (or offers its further values), a tap on its title
     * uses the value just loaded, and where the kit is edited a tap opens the field's editor, which saves it
     * to the profile on the server.
     */
    inner class FieldsViewHolder(v: View) : FragmentViewHolder(v) {
        private val group by lazy(FieldsGroupLookup(this, R.id.llFields))
        private val progress by lazy(FieldsProgressLookup(this, R.id.progressBar))
        private var loading = false
        private val views = LinkedHashMap<ViewGroup, BrandKitField?>()

        init {
            BrandKitField.values().filter { it.parentField == null }.forEach {
                views[(group as ViewGroup).inflate(R.layout.item_brand_kit_field).also { row -> (group as ViewGroup).addView(row) } as ViewGroup] = null
            }
            lifecycleScope.launchSafely { updateFields(this@BrandKitElementsWithPlaceholders, BrandKitField.values().map { it.key() }) }
        }

        /** The field rows, each with the field it shows (null: none, hidden). */
        fun fieldViews(): MutableMap<ViewGroup, BrandKitField?> = views

        fun progressView(): View = progress

        fun isProgressVisible() = loading

        /** Shows the progress when loading lasts more than a moment. */
        fun setLoading(loading: Boolean) {
            this.loading = loading
            if (loading) itemView.postDelayed(SetProgressShownLambda(this, this@BrandKitElementsWithPlaceholders), 300L)
            else progress.visibility = View.GONE
        }

        /** The user's details (detail type to contents) as the device has them; of the top-level fields only if [topLevel]. */
        fun withUserDetails(topLevel: Boolean): Map<String, Collection<String>> = (Cache.userDetails() ?: emptyMap())
            .filterKeys { key -> !topLevel || BrandKitField.values().any { it.key() == key && it.parentField == null } }

        /** The user's details fetched anew from the server (the cached ones when that fails). */
        suspend fun loadPlaceholders(): Map<String, Collection<String>> {
            Dorderio.userRepository.fetchUserDetails()
            return withUserDetails(false)
        }

        /** Shows [field] in the row [view], or hides the row when there is none. */
        fun bindField(view: ViewGroup, field: BrandKitField?) {
            view.isVisible = field != null
            field ?: return
            view.findViewById<TextView>(R.id.tvTitle).apply {
                text = field.title
                setOnClickListener { lifecycleScope.launchSafely { fieldKeySelected(this@BrandKitElementsWithPlaceholders, field.key(), view, field) } }
            }
            showValue(view, field, field.valueFrom(withUserDetails(false)))
            view.setOnClickListener {
                if (editMode) EditFieldLambda(this, view, field)()
                else lifecycleScope.launchSafely { fieldSuggestions(this@BrandKitElementsWithPlaceholders, field, view) }
            }
        }

        fun showValue(view: ViewGroup, field: BrandKitField, value: String?) {
            view.findViewById<TextView>(R.id.tvContent).text = value
        }

        /** The field's editor, from its value in the row [view]: the value saved to the profile is shown there. */
        fun editField(view: ViewGroup, field: BrandKitField) {
            val activity = activity ?: return
            field.edit(activity, field.valueFrom(withUserDetails(false))) { showValue(view, field, field.value) }
        }
    }

    /**
     * The kit's placeholders row (header row [PLACEHOLDERS_VIEW_TYPE]): a slot for each of the company's placeholders
     * ([Company.placeholderIds]) with the kit element it holds ([Company.placeholderValues]: the element's id); a tap on
     * a slot loads its element anew and uses it (the flow that opened the page takes it), or shows the empty slot.
     */
    inner class PlaceholdersViewHolder(v: View) : FragmentViewHolder(v) {
        private val group: ViewGroup = v.findViewById(R.id.llPlaceholders)
        val ivLock: ImageView = v.findViewById(R.id.ivLock)
        val viewDelimiter1: View = v.findViewById(R.id.viewDelimiter1)
        val viewDelimiter2: View? = v.findViewById(R.id.viewDelimiter2)
        val progressBar: View = v.findViewById(R.id.progressBar)

        /** The slot of each placeholder key. */
        val placeholderViews = LinkedHashMap<String, ViewGroup>()
        var progressShown = false
        var progressPending = false

        /** Only the company's owners may change its placeholders: the lock tells the others. */
        val lockHidden: Boolean get() = brandKitContext.isOwner
        val delimiterHidden: Boolean get() = items.isEmpty()
        val delimiterEnabled: Boolean get() = !isSearching()

        fun showsPlaceholder() = placeholderViews.isNotEmpty()

        init {
            placeholdersHolder = this
            load()
        }

        /** Loads the company's placeholders, then shows each slot with its element ([PlaceholdersUpdateLambda]). */
        fun load() {
            setLoading(true)
            lifecycleScope.launchSafely {
                val company = loadCompany()
                val names = company?.placeholderNames.orEmpty()
                company?.placeholderIds?.forEachIndexed { i, key ->
                    placeholderViews.getOrPut(key) { group.inflate(R.layout.item_brand_kit_placeholder).also { group.addView(it) } as ViewGroup }
                        .findViewById<TextView>(R.id.tvName).text = names.getOrNull(i) ?: key
                }
                PlaceholdersUpdateLambda(this@PlaceholdersViewHolder, this@BrandKitElementsWithPlaceholders)(company?.let { elementsOf(it) })
            }
        }

        private suspend fun loadCompany(): Company? = getActiveCompany()?.let { active ->
            repository.execute<JSONObject>("brand/companies/${active.id}?placeholders=true").data?.let { Company(it, true) }
        }

        /** The kit's element of each placeholder key, as the server has the kit's elements of the page's kind. */
        private suspend fun elementsOf(company: Company): Map<String, BrandKitItem> {
            val ja = repository.execute<JSONArray>(assetType.apiPath(brandKitContext.isCompany)).data ?: return emptyMap()
            val elements = (0 until ja.length()).map { parseItem(ja.getJSONObject(it)) }
            return company.placeholderValues.orEmpty()
                .mapNotNull { (key, id) -> elements.firstOrNull { it.id.toString() == id }?.let { key to it } }.toMap()
        }

        fun bindPlaceholder(view: ViewGroup, key: String, item: BrandKitItem?) {
            updateElement(view, key, item)
            view.setOnClickListener {
                if (!startLoading(key)) return@setOnClickListener
                setProgressShown(true)
                val pick = if (textOnly) PickTextOnlyElement(this, this@BrandKitElementsWithPlaceholders, key, view).pickElement
                    else PickAnyElement(this, this@BrandKitElementsWithPlaceholders, key, view).pickElement
                lifecycleScope.launchSafely { pick(loadCompany()?.let { elementsOf(it)[key] }) }
            }
        }

        fun onItemsLoaded(itemsMapping: Map<String, BrandKitItem>) {
            setLoading(false)
            if (itemsMapping.isEmpty()) placeholderViews.forEach { (key, view) -> showPlaceholder(view, key, null) }
        }

        fun setLoading(loading: Boolean) = setProgressShown(loading)

        @JvmName("showProgress")
        fun setProgressShown(show: Boolean) {
            progressPending = show
            lifecycleScope.launchSafely { showProgressDelayed(show, true, this@BrandKitElementsWithPlaceholders) }
        }

        /** Shows [item] in the slot [view] of [key] (the empty slot when there is none) and returns it. */
        fun updateElement(view: ViewGroup, key: String, item: BrandKitItem?): BrandKitItem? {
            view.tag = item
            val ivImage = view.findViewById<ImageView>(R.id.ivImage)
            val url = item?.toMedia()?.url
            if (url == null) ivImage.setImageDrawable(null) else Picasso.get().load(url).into(ivImage)
            return item
        }

        /** Shows the slot [view] of [key] as the placeholder it is: its name over its element, if any. */
        fun showPlaceholder(view: ViewGroup, key: String, item: BrandKitItem?) {
            view.findViewById<TextView>(R.id.tvName).isVisible = true
            view.isActivated = item == null
        }

        /** Edits the text of the kit text [item] in the slot [view]; the kit on the server keeps it. */
        fun editElementText(view: ViewGroup, key: String, item: BrandKitItem) {
            val text = item as? BrandKitTextItem ?: return
            showEditTextDialogResources(R.string.edit, R.string.name, currentValue = text.content) { newText ->
                if (newText != text.content) lifecycleScope.launchSafely {
                    setProgressShown(true)
                    val edited = text.clone().apply { content = newText }
                    val r = repository.execute<JSONObject>("${BrandKitAssetType.TEXT.apiPath(brandKitContext.isCompany)}/${text.id}",
                        edited.toJson().toRequestBody(), method = MethodType.PATCH)
                    setProgressShown(false)
                    if (r.data != null) updateElement(view, key, text.apply { content = newText }) else onActionFailed(true)
                }
                null
            }
        }
    }

    /**
     * The kit's colours row (header row [PALETTES_VIEW_TYPE]): a chip for each colour the server keeps
     * for the kit; a tap on a chip offers renaming or removing it, a tap on its swatch the colour picker; the add button
 * asks for a new colour, a tap on a palette row the colour picker for a colour of that palette,
 * and the palettes button opens the kit's palettes (Screen.BRAND_KIT_COLORS).
     */
    inner class PalettesViewHolder(v: View) : FragmentViewHolder(v) {
        val palettesGroup: ViewGroup = v.findViewById(R.id.llColors)
        private val progress: View? = v.findViewById(R.id.progressBar)

        /** The kit's colours on the server. */
        val palettePath: String get() = BrandKitAssetType.COLOR.apiPath(brandKitContext.isCompany)

        /** The kit's palettes on the server. */
        val palettesEndpoint: String get() = BrandKitAssetType.PALETTE.apiPath(brandKitContext.isCompany)

        init {
            v.findViewById<View>(R.id.bAddColor).setOnClickListener { askNewColor() }
            v.findViewById<View>(R.id.bPalettes).setOnClickListener {
                toolbarActivity?.showFragment(Screen.BRAND_KIT_COLORS.create().withArgs("argBrandKitContext" to brandKitContext.ordinal))
            }
            lifecycleScope.launchSafely {
                setLoading(true)
                Dorderio.repository.execute<JSONArray>(palettePath).data?.let { ja ->
                    brandKitContext.colors = (0 until ja.length()).mapTo(mutableListOf()) { BrandKitAsset(ja.getJSONObject(it)) }
                }
                Dorderio.repository.execute<JSONArray>(palettesEndpoint).data?.let { ja ->
                    brandKitContext.palettes = (0 until ja.length()).mapTo(mutableListOf()) { BrandKitPalette(ja.getJSONObject(it)) }
                }
                setLoading(false)
                updatePalettes()
            }
        }

        fun setLoading(loading: Boolean) {
            progress?.visibility = if (loading) View.VISIBLE else View.GONE
        }

        fun showProgress(show: Boolean) = setLoading(show)

        /** The group of the colours row (child 0) and the palette rows after it. */
        fun container(): ViewGroup = palettesGroup

        /** Shows the kit colour [color] in the colour slot [v] (hidden with none; [error]: left empty); a tap changes it. */
        fun bindPalette(v: ViewGroup, color: BrandKitAsset?, palette: BrandKitPalette? = null, error: Boolean) {
            v.isVisible = color != null || error
            v.setBackgroundColor(color?.let { runCatching { Color.parseColor(it.color) }.getOrNull() } ?: Color.TRANSPARENT)
            v.setOnClickListener(color?.takeIf { !error }?.let { c -> View.OnClickListener { changeColor(c) } })
        }

        /** Shows [palette]'s name in its row [v]; a tap picks a colour for it ([onPaletteClicked]). */
        fun bindPaletteItem(v: ViewGroup, palette: BrandKitPalette) {
            v.findViewById<TextView>(R.id.tvName)?.text = palette.name
            v.setOnClickListener(PaletteViewClickListener(Ref.BooleanRef(), this@BrandKitElementsWithPlaceholders, v, palette, v.findViewById(R.id.etName),
                v.findViewById(R.id.tvName), v.findViewById(R.id.bMore), this, palette.name, brandKitContext))
        }

        /** The colours row is loaded: its progress goes. */
        fun updatePlaceholders(animate: Boolean) = setLoading(false)

        /** Shows the kit's colours and palettes as the context has them. */
        fun populate(animate: Boolean) = updatePalettes()

        /** Loads the kit's palettes anew ([SeeAllRefresh]) and shows them. */
        fun refresh() = lifecycleScope.launchSafely(block = SeeAllRefresh(this, this@BrandKitElementsWithPlaceholders))

        /** Shows a chip for each of the kit's colours, then a row for each of its palettes. */
        fun updatePalettes() {
            setLoading(false)
            palettesGroup.removeAllViews()
            brandKitContext.colors?.forEach { asset ->
                palettesGroup.inflate(R.layout.item_brand_kit_color).apply {
                    findViewById<View>(R.id.vColor).setBackgroundColor(runCatching { Color.parseColor(asset.color) }.getOrDefault(Color.TRANSPARENT))
                    findViewById<TextView>(R.id.tvName).text = asset.name.ifEmpty { asset.color }
                    setOnClickListener { showColorMenu(it, asset) }
                    findViewById<View>(R.id.vColor).setOnClickListener { changeColor(asset) }
                    palettesGroup.addView(this)
                }
            }
            brandKitContext.palettes?.forEach { palette ->
                palettesGroup.inflate(R.layout.item_brand_kit_palette_limited).apply {
                    val tvName = findViewById<TextView>(R.id.tvName)
                    val etName = findViewById<EditTextWithOnBack>(R.id.etName)
                    val bMore = findViewById<ImageView>(R.id.bMore)
                    val editMode = Ref.BooleanRef()
                    val editDone = SetupEditDone(this@BrandKitElementsWithPlaceholders, etName, editMode, tvName, bMore, this as ViewGroup)
                    tvName.text = palette.name
                    etName.onBackListener = EditTextListener(editMode, etName, tvName, bMore, this, this@BrandKitElementsWithPlaceholders)
                    etName.setOnEditorActionListener { _, _, _ -> renamePalette(palette, etName, tvName, editDone); true }
                    bMore.setOnClickListener { showPaletteMenu(bMore, palette, etName, tvName, editMode, this) }
                    setOnClickListener(PaletteViewClickListener(editMode, this@BrandKitElementsWithPlaceholders, this, palette, etName, tvName, bMore,
                        this@PalettesViewHolder, palette.name, brandKitContext))
                    palettesGroup.addView(this)
                }
            }
        }

        private fun showPaletteMenu(v: ImageView, palette: BrandKitPalette, etName: EditTextWithOnBack, tvName: TextView, editMode: Ref.BooleanRef, row: ViewGroup) {
            PopupMenu(v.context, v, Gravity.END).apply {
                withTitles(R.id.edit_name to R.string.edit_name, R.id.delete to R.string.remove).inflate(R.menu.brand_kit_element)
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.edit_name -> setEditMode(editMode, etName, tvName, v, row, this@BrandKitElementsWithPlaceholders, true)
                        R.id.delete -> v.context.alertCompat(R.string.remove, init = DeletePaletteDialogBuilder(this@PalettesViewHolder, this@BrandKitElementsWithPlaceholders, palettesEndpoint, palette, brandKitContext))?.show()
                    }
                    true
                }
            }.show()
        }

        /** Stores the name typed for [palette] and closes the field ([editDone]); an empty one is refused. */
        private fun renamePalette(palette: BrandKitPalette, etName: EditTextWithOnBack, tvName: TextView, editDone: () -> Unit) {
            val name = etName.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) return etName.context.showToast(R.string.must_not_be_empty)
            editDone()
            etName.setInputEnabled(false)
            setLoading(true)
            val params = palette.clone().apply { this.name = name }.toJson().toRequestBody()
            lifecycleScope.launchSafely(block = SetupRenamePalette(this@BrandKitElementsWithPlaceholders, palettesEndpoint, palette, params, brandKitContext, name, this, etName))
        }

        private fun askNewColor() {
            if (!checkCanAdd()) return
            showEditTextDialogResources(R.string.add_color, R.string.color_hex) { text ->
                val color = text.trim().let { if (it.startsWith("#")) it else "#$it" }
                if (runCatching { Color.parseColor(color) }.isFailure) return@showEditTextDialogResources R.string.invalid_color
                setLoading(true)
                lifecycleScope.launchSafely { addColor(this@BrandKitElementsWithPlaceholders, BrandKitAsset().apply { this.color = color.uppercase() }, null) }
                null
            }
        }

        private fun showColorMenu(v: View, asset: BrandKitAsset) {
            PopupMenu(v.context, v, Gravity.END).apply {
                withTitles(R.id.edit_name to if (asset.name.isEmpty()) R.string.add_name else R.string.edit_name, R.id.delete to R.string.remove)
                    .inflate(R.menu.brand_kit_element)
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.edit_name -> renameColor(asset)
                        R.id.delete -> lifecycleScope.launchSafely { removeColor(this@BrandKitElementsWithPlaceholders, asset, null) }
                    }
                    true
                }
            }.show()
        }

        /** The colour picker, from [asset]'s colour: the colour picked is stored on the server. */
        private fun changeColor(asset: BrandKitAsset) = pickColor(R.string.change_color, runCatching { Color.parseColor(asset.color) }.getOrNull()) { color ->
            lifecycleScope.launchSafely(block = UpdatePaletteCoroutine(asset, color, this, this@BrandKitElementsWithPlaceholders))
        }

        /** Shows the colour picker titled [title], starting from [initial]; the colour picked goes to [onPicked]. */
        fun pickColor(@StringRes title: Int, initial: Int?, onPicked: (Int) -> Unit) {
            val picker = CustomColorPicker(itemView.context)
            initial?.let { picker.color = it }
            picker.post(HuePickerUpdater(picker))
            itemView.context.alertCompat {
                setTitleResource(title)
                setCustomView(picker)
                positiveButton(android.R.string.ok) { onPicked(picker.color) }
                negativeButton(android.R.string.cancel)
            }?.show()
        }

        /** Asks for a new name of [asset] and stores it on the server. */
        private fun renameColor(asset: BrandKitAsset) {
            showEditTextDialogResources(if (asset.name.isEmpty()) R.string.add_name else R.string.edit_name, R.string.name, currentValue = asset.name) { newName ->
                if (newName != asset.name) lifecycleScope.launchSafely {
                    setLoading(true)
                    val renamed = asset.copy().apply { name = newName }
                    val r = Dorderio.repository.execute<JSONObject>("$palettePath/${asset.id}", renamed.toJson().toRequestBody(), method = MethodType.PATCH)
                    if (r.data != null) asset.name = newName else onActionFailed(true)
                    updatePalettes()
                }
                null
            }
        }
    }

    companion object {
        /** The header row of the kit's placeholders. */
        const val PLACEHOLDERS_VIEW_TYPE = 20

        /** The header row of the kit's colours. */
        const val PALETTES_VIEW_TYPE = 23

        /** The header row of the kit's details (brand fields). */
        const val FIELDS_VIEW_TYPE = 22

        /**
         * Shows a palette row ([setup]) with its name field [etName] in place of its name [tvName] and
         * menu button [bMore] while [editing], else as before; [editMode] keeps which.
         */
        fun setEditMode(editMode: Ref.BooleanRef, etName: EditTextWithOnBack, tvName: TextView, bMore: ImageView, setup: ViewGroup,
                        placeholders: BrandKitElementsWithPlaceholders<*>, editing: Boolean) {
            TransitionManager.beginDelayedTransition(setup)
            editMode.element = editing
            tvName.isVisible = !editing
            bMore.isVisible = !editing
            etName.isVisible = editing
            if (editing) {
                etName.setText(tvName.text)
                etName.requestFocus()
            }
        }

        /**
         * A tap on a palette row ([container]) of the colours row: the colour picker, whose colour joins [palette] on
         * the server; while its name field is open ([changed]) the tap is the field's.
         */
        fun onPaletteClicked(changed: Ref.BooleanRef, placeholders: BrandKitElementsWithPlaceholders<*>, container: ViewGroup, palette: BrandKitPalette,
                             nameField: EditTextWithOnBack, labelView: TextView, checkView: ImageView, holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
                             name: String, context: BrandKitContext, view: View) {
            if (changed.element) return
            holder.pickColor(R.string.add_color, null) { color ->
                val asset = BrandKitAsset().apply { this.color = color.colorToHex(); paletteId = palette.id }
                val params = palette.clone().apply { colors.add(asset) }.toJson().toRequestBody()
                placeholders.lifecycleScope.launchSafely {
                    holder.setLoading(true)
                    val r = placeholders.repository.request("${holder.palettesEndpoint}/${palette.id}", params, method = MethodType.PATCH)
                    if (r.result != null) {
                        palette.colors.add(asset)
                        Event("cmdBrandKitPaletteUpdated", palette).send()
                    } else placeholders.onActionFailed(true)
                    holder.updatePalettes()
                }
            }
        }

        /** Leaves a palette name's field (see [setEditMode]) with the keyboard hidden; unless [commit], what was typed is dropped. */
        fun finishEditing(editMode: Ref.BooleanRef, etName: EditTextWithOnBack, tvName: TextView, bMore: ImageView, setup: ViewGroup,
                          placeholders: BrandKitElementsWithPlaceholders<*>, commit: Boolean) {
            if (!commit) etName.setText(tvName.text)
            placeholders.hideKeyboard(etName)
            setEditMode(editMode, etName, tvName, bMore, setup, placeholders, false)
        }
    }
}
