/*
 * Lists the fonts of an imported PDF that are missing or unsafe, and lets the user replace each
 * one with a brand kit font, a Google font or an uploaded font file before the import goes on.
 * onCreate reads the font lists and the saved replacement map for the document URL from user
 * preferences. replaceItems then gives each font a starting FontAction, and ViewHolder draws each
 * row from fontReplaceMap and fontActions. Picker results come back as events, or as an activity
 * result for uploads; they are added to the brand kit when needed and end in replaceFont, which
 * saves the mapping under the URL. finishImport hands the document to PdfImportService, either
 * from the header or footer buttons or once no font is left at NONE.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFontSelection
import com.dorderio.app.model.Event
import com.dorderio.app.model.GoogleFontFamily as GoogleFont
import com.dorderio.app.model.cachedBrandKitFonts
import com.dorderio.app.model.cachedFonts
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.fontFamilyAndVariant
import com.dorderio.app.utilities.hasCompany
import com.dorderio.app.utilities.normalizeVariant
import com.dorderio.app.utilities.pickFontFile
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.toFileName
import com.dorderio.app.utilities.uploadPickedFile
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.variantDisplayName
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.dp
import com.dorderio.core.base.readObject
import com.dorderio.core.base.readString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.resString
import androidx.core.content.ContextCompat
import com.dorderio.core.base.storeBoolean
import com.dorderio.core.base.storeString
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.denied
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.setTooltip
import com.dorderio.core.util.setTooltipRes
import com.dorderio.core.util.showToast
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.tint
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.util.concurrent.CancellationException
import com.dorderio.core.util.withArgs

class PdfImportActivity : RecyclerActivity<String>() {
    lateinit var url: String
    /**
     * Maps a PDF font name to an object with "family" and "variant", and is saved in user
     * preferences under the document URL after every change.
     */
    lateinit var fontReplaceMap: JSONObject
    /**
     * Unsafe fonts followed by missing fonts, with duplicates removed; fontActions is indexed in
     * the same order.
     */
    lateinit var fonts: List<String>
    lateinit var notEmbeddedFonts: List<String>
    lateinit var missingFonts: List<String>
    lateinit var unsafeFonts: List<String>

    val repository: Repository = Dorderio.repository

    val brandKitContext: BrandKitContext = BrandKitContext.USER_ASSETS
    var userHasFonts = false

    /**
     * Holds one action per entry of fonts, by index. It is filled once by replaceItems or restored
     * from saved state, and later changed only by replaceFont.
     */
    val fontActions = ArrayList<FontAction>()

    /**
     * True when fontActions came from saved state, so replaceItems keeps the restored userHasFonts
     * instead of recomputing it.
     */
    var actionsRestored = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        importPdf.fontList.set(recyclerView)
    }

    /**
     * Reloads the user brand kit fonts, and the company ones only when hasCompany() is true, both
     * with invalidateFirst set. onRefreshFinished runs whatever the results were.
     */
    override fun refreshFromNetwork() {
        launchSafely(lifecycleScope) {
            val brandKitFontLoading =
                repository.fetchBrandKitAssets(
                    brandKitContext,
                    BrandKitAssetType.FONT,
                    this@PdfImportActivity,
                    invalidateFirst = true
                )

            val companyFontLoading =
                if (hasCompany())
                    repository.fetchBrandKitAssets(
                        BrandKitContext.COMPANY_ASSETS,
                        BrandKitAssetType.FONT,
                        this@PdfImportActivity,
                        invalidateFirst = true
                    )
                else
                    null

            if (brandKitFontLoading.isSuccess && (companyFontLoading == null || companyFontLoading.isSuccess)) // success
                showLoading()

            onRefreshFinished()
        }
    }

    /**
     * Fills fontActions once, before the base class replaces the list. A font that already has a
     * replacement entry, or whose name matches a cached user or company brand kit font ignoring
     * case, starts as REPLACE_WITH_BRAND_KIT if the user has custom fonts and as
     * REPLACE_WITH_GOOGLE otherwise. Every other font starts as NONE.
     */
    override suspend fun replaceItems(items: Collection<String>?) {
        val brandKitFonts = cachedBrandKitFonts(brandKitContext)
        if (brandKitFonts != null) {
            if (!actionsRestored) {
                // Custom means any cached font that is neither a default nor a system font, in the
                // user brand kit or, when there is a company, in the company brand kit.
                userHasFonts = brandKitFonts.any { !it.isDefault && !it.isSystem } ||
                        (hasCompany() && cachedBrandKitFonts(BrandKitContext.COMPANY_ASSETS)?.any { !it.isDefault && !it.isSystem } == true)
            }
            if (fontActions.isEmpty()) {
                for (font in fonts) {
                    val action = when {
                        fontReplaceMap.has(font) ->
                            if (userHasFonts) FontAction.REPLACE_WITH_BRAND_KIT else FontAction.REPLACE_WITH_GOOGLE

                        brandKitFonts.any { it.fontName?.equals(font, true) == true } ->
                            if (userHasFonts) FontAction.REPLACE_WITH_BRAND_KIT else FontAction.REPLACE_WITH_GOOGLE

                        hasCompany() && cachedBrandKitFonts(BrandKitContext.COMPANY_ASSETS)?.any { it.fontName?.equals(font, true) == true } == true ->
                            if (userHasFonts) FontAction.REPLACE_WITH_BRAND_KIT else FontAction.REPLACE_WITH_GOOGLE

                        else -> FontAction.NONE
                    }

                    fontActions.add(action)
                }
            }
        } else if (fontActions.isEmpty()) {
            for (font in fonts) {
                fontActions.add(FontAction.NONE)
            }
        }

        super.replaceItems(items)
    }

    override val doInitialRefreshFromNetwork get() = true

    /**
     * True while the user brand kit cache is empty, or while the company cache is empty and the
     * user has a company.
     */
    fun needsRefresh() = cachedBrandKitFonts(brandKitContext) == null ||
            (hasCompany() && cachedBrandKitFonts(BrandKitContext.COMPANY_ASSETS) == null)

    override val headerCount get() = 1

    /**
     * The footer appears only when every font is embedded; the header layout below changes on the
     * same condition.
     */
    override val footerCount get() = if (notEmbeddedFonts.isEmpty()) 1 else 0

    override fun getCache() = fonts

    override val layoutId get() = R.layout.activity_pdf_import

    override fun getHeaderViewType(position: Int) = -2

    override fun getFooterViewType(position: Int) = -1

    /**
     * The header (-2) shows one of two help layouts, depending on whether some fonts are not
     * embedded. The footer (-1) shows the replace help, and any other view type is a font row.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        return when (viewType) {
            -2 -> if (notEmbeddedFonts.isNotEmpty()) R.layout.item_help_missing_fonts else R.layout.item_help_missing_characters
            -1 -> R.layout.item_help_missing_characters_replace
            else -> R.layout.item_pdf_font
        }
    }

    inner class ViewHolder(v: View) : RecyclerActivity<String>.ViewHolder(v) {
        val nameView = v.findViewById<TextView>(R.id.tvName)
        val replacementView = v.findViewById<TextView>(R.id.tvReplacementName)
        val brandKitButton = v.findViewById<ImageView>(R.id.bReplaceWithBrandKitFont)
        val googleButton = v.findViewById<ImageView>(R.id.bReplaceWithGoogleFont)
        val uploadButton = v.findViewById<ImageView>(R.id.bUploadFont)
        val brandKitFrame = v.findViewById<View>(R.id.flReplaceWithBrandKitFont)
        val googleFrame = v.findViewById<View>(R.id.flReplaceWithGoogleFont)
        val uploadFrame = v.findViewById<View>(R.id.flUploadFont)

        /**
         * Cached so that bind can add or remove the ALIGN_BOTTOM rule on the name view for each
         * row.
         */
        val nameLayoutParams = nameView.layoutParams as RelativeLayout.LayoutParams

        init {
            importPdf.cell.button.replaceWithBrandKitFont.set(brandKitButton)
            importPdf.cell.button.replaceWithGoogleFont.set(googleButton)
            importPdf.cell.button.uploadFont.set(uploadButton)

            // Read when the holder is created, so the brand kit option is hidden on every row
            // built while the user has no custom fonts.
            if (!userHasFonts)
                brandKitFrame.visibility = View.GONE

            onClick(brandKitButton) { handleFontAction(
                it,
                FontAction.REPLACE_WITH_BRAND_KIT
            ) }

            onClick(googleButton) { handleFontAction(
                it,
                FontAction.REPLACE_WITH_GOOGLE
            ) }

            onClick(uploadButton) { handleFontAction(
                it,
                FontAction.UPLOAD_FILE
            ) }

            setTooltip(brandKitButton, formatResString(R.string.replace_with_s_font, resString(R.string.brand_kit)))
            setTooltip(googleButton, formatResString(R.string.replace_with_s_font, "Google"))
            setTooltipRes(R.string.upload_true_font_file, uploadButton)
        }

        /**
         * Stores the clicked row in pendingPosition before opening a picker, because the picker
         * results arrive later as events or activity results that carry no row. Google fonts open
         * as a dialog given the user brand kit context. Uploads first ask for storage read
         * permission with request code 5002; if the permission is already granted, the file picker
         * opens at once. NONE clears the row's mapping directly.
         */
        private fun handleFontAction(position: Int, action: FontAction) {
            pendingPosition = position

            when (action) {
                FontAction.REPLACE_WITH_BRAND_KIT -> {
                    startActivity<FontPickerActivity>()
                }
                FontAction.REPLACE_WITH_GOOGLE -> {
                    val fragment = DialogScreen.GOOGLE_FONT_PICKER.create()
                    fragment.withArgs("argBrandKitContext" to brandKitContext.ordinal)
                    showDialog(fragment, false)
                }
                FontAction.UPLOAD_FILE -> {
                    if (checkPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 5002))
                        pickFontFile(this@PdfImportActivity)
                }
                FontAction.NONE -> {
                    replaceFont(pendingPosition, action, null, null)
                }
            }
        }

        /**
         * Draws one font row. The replacement line shows the mapped family, adding the variant
         * display name unless that name is "Regular" (for example, a family Lato with display name
         * Bold reads "Lato Bold"). With no mapping, the replacement line is hidden and the name
         * view is aligned to the bottom of the upload frame.
         */
        override fun bind(position: Int, item: String) {
            val font = fontReplaceMap.optJSONObject(item)
            val params = nameLayoutParams
            replacementView.apply {
                if (font != null) {
                    val family = font.getString("family")
                    val fvd = variantDisplayName(font.getString("variant"))
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM)
                    // Clears any typeface left over from the row this holder showed before, while
                    // the real one loads.
                    typeface = null
                    text = family + if (fvd != "Regular") " $fvd" else ""

                    visibility = View.VISIBLE

                    (cachedFonts(brandKitContext)?.firstOrNull { it.family == family && it.variantUrls.containsKey(fvd) } ?:
                    cachedFonts(BrandKitContext.COMPANY_ASSETS)?.firstOrNull { it.family == family && it.variantUrls.containsKey(fvd) })?.let { bkFont ->
                        Fonts.loadTypeface(this@PdfImportActivity, bkFont, fvd) {
                            // The typeface loads asynchronously, so it is applied only if this
                            // holder still shows the same item; a recycled holder would otherwise
                            // get another row's font.
                            if (bindingAdapterPosition == positionOf(position))
                                typeface = it
                        }
                    }
                } else {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.flUploadFont)
                    visibility = View.GONE
                }
                // The alignment rule on the name view may have changed, so the parent is asked to
                // lay out again.
                parent.requestLayout()
            }

            nameView.apply {
                text = item
            }

            // fontActions uses the same index as the bound item, so it must hold an entry for
            // every font before rows are bound.
            val action = fontActions[position]
            val none = action == FontAction.NONE
            val brandKitChosen = action == FontAction.REPLACE_WITH_BRAND_KIT
            val googleChosen = action == FontAction.REPLACE_WITH_GOOGLE
            val uploadChosen = action == FontAction.UPLOAD_FILE

            // While the row is still NONE, the brand kit and upload buttons use the accent color
            // to invite a choice. After a choice, the chosen button turns gray7 and the others
            // gray5.
            brandKitButton.tint = when {
                brandKitChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray7)
                none -> accentColor(this@PdfImportActivity)
                else -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray5)
            }

            // In the NONE state the Google button shows its own source_google image instead of a
            // tint.
            if (none)
                googleButton.setImageResource(R.drawable.source_google)
            else
                googleButton.tint = when {
                    googleChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray7)
                    else -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray5)
                }

            uploadButton.tint = when {
                uploadChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray7)
                none -> accentColor(this@PdfImportActivity)
                else -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray5)
            }

            // Only the chosen option's frame gets the gray2 background; a color of 0 leaves the
            // other frames without a background color.
            brandKitFrame.setBackgroundColor(when {
                brandKitChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray2)
                else -> 0
            })

            googleFrame.setBackgroundColor(when {
                googleChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray2)
                else -> 0
            })

            uploadFrame.setBackgroundColor(when {
                uploadChosen -> ContextCompat.getColor(this@PdfImportActivity, R.color.gray2)
                else -> 0
            })
        }
    }

    /**
     * Serves both the header and the footer. A layout may contain only one of the two buttons,
     * which is why the lookups are nullable.
     */
    inner class OptionsViewHolder(v: View) : SimpleViewHolder(v) {
        init {
            val skip: View? = v.findViewById(R.id.bSkip)
            val swap: View? = v.findViewById(R.id.bSwap)

            importPdf.button.useAsIs.set(skip)
            importPdf.button.replaceFontsForMe.set(swap)

            skip?.setOnClickListener {
                // Keeps the PDF fonts as they are. realFonts is true only when no font was missing
                // or unsafe.
                finishImport(false, missingFonts.isEmpty() && unsafeFonts.isEmpty(), false)
            }

            swap?.setOnClickListener {
                // Asks the import to swap the fonts by itself, with realFonts false.
                finishImport(true, false, false)
            }
        }
    }

    /**
     * The view types -1 and -2 match getFooterViewType and getHeaderViewType.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<String> =
        when (viewType) {
            -1, -2 -> OptionsViewHolder(v)
            else -> ViewHolder(v)
        }

    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        setProgressVisibility(if (loading) View.VISIBLE else View.GONE)
    }

    /**
     * Index of the row whose picker is open, or -1 when none is. It is saved through savedPosition
     * across recreation.
     */
    var pendingPosition = -1

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only an OK result with request code 9004 is forwarded. The row index goes with the
        // upload under "index", which the cmdFileUploaded event reads back.
        if (requestCode == 9004 && resultCode == Activity.RESULT_OK)
            uploadPickedFile(this, intent, Bundle().apply { putInt("index", pendingPosition) })
    }

    /**
     * The saved font actions and userHasFonts are restored before super.onCreate, so they are
     * already set when the base class setup runs. Restoring converts ordinals through
     * FontAction.values(), so the enum order must not change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            savedInstanceState.getIntegerArrayList("FONT_ACTIONS")?.let { list ->
                list.forEach { fontActions.add(FontAction.values()[it]) }
                actionsRestored = true
            }
        }

        userHasFonts = savedInstanceState != null && savedInstanceState.getBoolean("USER_HAS_FONTS")

        super.onCreate(savedInstanceState)

        pendingPosition = savedPosition
        // The document URL is required here; it keys every preference this screen reads and
        // writes.
        url = dataUrl!!

        // Starts from an empty JSON object when no replacement map was saved for this URL.
        fontReplaceMap = JSONObject(userPrefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", "{}")!!)

        notEmbeddedFonts = readObject(userPrefs, "prefsKeyPdfNotEmbeddedFontsForUrl_$url", object : TypeToken<List<String>>() {})
        missingFonts = readObject(userPrefs, "prefsKeyPdfMissingFontsForUrl_$url", object : TypeToken<List<String>>() {})
        unsafeFonts = readObject(userPrefs, "prefsKeyPdfUnsafeFontsForUrl_$url", object : TypeToken<List<String>>() {})
        // For example, unsafe [A, B] and missing [B, C] give [A, B, C]: the set keeps the first
        // position of each name.
        fonts = (unsafeFonts + missingFonts).toSet().toList()

        val notificationId = NotificationService.notificationIdFor(url)
        // Cancels the import notification for this URL.
        NotificationService.cancelNotification<PdfImportService>(this, notificationId)

        recyclerView.run {
            8.dp.toInt().let { p ->
                setPadding(p, p, p, p)
            }
        }

        title = readString(
                userPrefs,
                "prefsKeyNameForUrl_$url"
        )
    }

    /**
     * Adds the font variant at source to the given brand kit with loading shown, defaulting the
     * variant to "regular" when it is null. If a font comes back, the row is mapped to that font's
     * family and its first variant name. onRefreshFinished runs whether or not a font was
     * returned.
     */
    private fun addFontToBrandKitAndReplace(
        position: Int,
        action: FontAction,
        brandKitContext: BrandKitContext,
        source: String,
        family: String,
        variant: String?,
        isUserFileUpload: Boolean
    ) {
        setLoading(true)
        Fonts.addFontVariantToBrandKit(
                this,
                brandKitContext,
                source,
                family,
                variant ?: "regular",
                isUserFileUpload
        ) { addedFont ->
            if (addedFont != null)
                replaceFont(position, action, addedFont.family, addedFont.variants.first().name)

            onRefreshFinished()
        }
    }

    /**
     * Handles picker results. cmdFontSelected takes its brand kit context from event.extra, or
     * from this screen's context if extra is not one. It is accepted only for the user or company
     * context, and a brand kit selection is ignored when flag is true.
     */
    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdFontSelected" -> {
                val brandKitContext = (event.extra as? BrandKitContext) ?: this.brandKitContext

                val fontInstance = event.data

                if (fontInstance is BrandKitFontSelection &&
                    (brandKitContext == this.brandKitContext || brandKitContext == BrandKitContext.COMPANY_ASSETS) &&
                    event.flag != true
                ) {
                    val fontFamily = fontInstance.font.family
                    // The selected variant is normalized before it is compared with the cached
                    // variant names and stored.
                    val fontVariant = normalizeVariant(fontInstance.variant, false)
                    val localFont = fontInstance.font
                    // A font that is not uploaded is added to the brand kit first, from its URL
                    // for the selected variant, unless the cache already has that family with that
                    // variant. An uploaded font is mapped directly.
                    if (!localFont.isUploaded) {
                        val existingFonts = cachedBrandKitFonts(brandKitContext)
                        val fontExists = existingFonts?.any { existingFont ->
                            existingFont.family == fontFamily && existingFont.variants.any { it.name == fontVariant }
                        } == true

                        if (fontExists) {
                            replaceFont(pendingPosition, FontAction.REPLACE_WITH_BRAND_KIT, fontFamily, fontVariant)
                        } else {
                            addFontToBrandKitAndReplace(
                                    pendingPosition,
                                    FontAction.REPLACE_WITH_BRAND_KIT,
                                    brandKitContext,
                                    localFont.variantUrls[fontInstance.variant]!!,
                                    fontFamily,
                                    fontVariant,
                                    isUserFileUpload = false
                            )
                        }
                    } else {
                        replaceFont(pendingPosition, FontAction.REPLACE_WITH_BRAND_KIT, fontFamily, fontVariant)
                    }
                    // Returns so the Google font branch below is not checked as well.
                    return
                }

                if (fontInstance is GoogleFont &&
                        (brandKitContext == this.brandKitContext || brandKitContext == BrandKitContext.COMPANY_ASSETS)
                ) {
                    val fontFamily = fontInstance.family
                    // Uses the first variant the Google font lists. It may be null, and
                    // addFontToBrandKitAndReplace then falls back to "regular".
                    val fontVariant = fontInstance.variantNames.firstOrNull()
                    val existingFonts = cachedBrandKitFonts(brandKitContext)
                    val fontExists = existingFonts?.any { existingFont ->
                        existingFont.family == fontFamily && existingFont.variants.any { it.name == fontVariant }
                    } == true

                    if (fontExists) {
                        replaceFont(pendingPosition, FontAction.REPLACE_WITH_GOOGLE, fontFamily, fontVariant)
                    } else {
                        // The font is added from the first URL in the Google font's url map. The
                        // row still records REPLACE_WITH_GOOGLE even though the font now sits in
                        // the brand kit.
                        addFontToBrandKitAndReplace(
                                pendingPosition,
                                FontAction.REPLACE_WITH_GOOGLE,
                                brandKitContext,
                                fontInstance.urls.values.first(),
                                fontFamily,
                                fontVariant,
                                isUserFileUpload = false
                        )
                    }
                }
            }
            "cmdFileUploaded" -> {
                // Family and variant come from the uploaded file's path, and event.string is used
                // as the source when adding the font.
                val fileInfo = fontFamilyAndVariant(event.filePath!!)
                // Uses the index stored with the upload and falls back to pendingPosition. A value
                // of -1 means no row was waiting, and the upload is ignored.
                val position = (event.data as Bundle).getInt("index", pendingPosition)

                if (position > -1) {
                    val brandKitContext = this.brandKitContext
                    val action = FontAction.UPLOAD_FILE

                    addFontToBrandKitAndReplace(
                            position,
                            action,
                            brandKitContext,
                            event.string!!,
                            fileInfo.first,
                            fileInfo.second,
                            isUserFileUpload = true
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Maps the font at position to family and variant, or removes its mapping when either is null.
     * It then saves the whole map for this URL, records the action and redraws the row. Once no
     * action is NONE, the import finishes on its own. For example, with three fonts, mapping the
     * last undecided one brings the NONE count to 0 and calls finishImport(false, true, true).
     */
    fun replaceFont(
        position: Int,
        action: FontAction,
        family: String?,
        variant: String?
    ) {
        try {
            // Locks on the activity while the map, the stored string and the action list are
            // changed together.
            synchronized(this) {
                val font = items[position]

                if (family != null && variant != null)
                    fontReplaceMap.put(font, JSONObject().put("family", family).put("variant", variant))
                else
                    fontReplaceMap.remove(font)

                logDebug("Manually mapped $font to $family - $variant")
                storeString(
                    userPrefs,
                    "prefsKeyPdfFontReplaceMapForUrl_$url",
                    fontReplaceMap.toString()
                )

                fontActions[position] = action

                // positionOf turns the item index into the adapter position, which includes the
                // header row.
                adapter?.notifyItemChanged(positionOf(position))
            }

            if (fontActions.count { it == FontAction.NONE } == 0)
                finishImport(false, true, true)
        } catch (t: Throwable) {
            // Coroutine cancellation is passed on; any other error is only logged, which leaves
            // the screen open.
            if (t is CancellationException) throw t
            logThrowable(Log.ERROR, t)
        }
    }

    /**
     * Logs and tracks the choice, stores wasSwapped and realFonts under this document URL, and
     * starts PdfImportService with the URL as "item". It then redirects to the PDF target with
     * "handled" and closes this screen.
     */
    fun finishImport(wasSwapped: Boolean, realFonts: Boolean, manually: Boolean) {
        logDebug("About to import ${toFileName(url)} with was_swapped=$wasSwapped, real_fonts=$realFonts${if (manually) ", fonts handled manually" else ""}")

        Analytics.track("Edit PDF WIP", mapOf(
                "error" to "user_replaced_fonts",
                "was_swapped" to wasSwapped.toString(),
                "real_fonts" to realFonts.toString(),
                "manually" to manually.toString(),
                "has_non_embedded_fonts" to notEmbeddedFonts.isNotEmpty().toString(),
                "has_unsafe_fonts" to unsafeFonts.isNotEmpty().toString()
        ))

        storeBoolean(
            userPrefs,
            "prefsKeyPdfSwappedFontsForUrl_$url",
            wasSwapped
        )
        storeBoolean(
            userPrefs,
            "prefsKeyPdfRealFontsForUrl_$url",
            realFonts
        )
        // The data URI is cleared on the intent, so only the "item" extra carries the URL.
        startServiceCompat(this, intentFor<PdfImportService>("item" to url).setData(null))

        RedirectTarget.PDF.redirect(this, "handled")
        finish()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 5002 is the request code handleFontAction uses. A denial shows a toast. An empty result
        // array shows nothing and does not open the picker.
        if (requestCode == 5002) {
            if (grantResults.denied)
                showToast(
                        formatResString(R.string.s_needs_access_to_your_external_storage_for_you_to_upload_a_font, resString(R.string.app_name_full))
                )
            else if (grantResults.isNotEmpty())
                pickFontFile(this)
        }
    }

    /**
     * pendingPosition is copied into savedPosition before super runs, and onCreate reads it back.
     * The actions are stored as ordinals, together with userHasFonts, so a recreated screen keeps
     * the user's choices.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        savedPosition = pendingPosition
        super.onSaveInstanceState(outState)
        outState.putIntegerArrayList("FONT_ACTIONS", ArrayList(fontActions.map { fontAction -> fontAction.ordinal }))
        outState.putBoolean("USER_HAS_FONTS", userHasFonts)
    }

    companion object {}

    /**
     * The ordinals are saved in instance state and read back by index, so adding or reordering
     * values changes what a saved state restores to.
     */
    enum class FontAction {
        NONE, REPLACE_WITH_BRAND_KIT, REPLACE_WITH_GOOGLE, UPLOAD_FILE
    }
}
