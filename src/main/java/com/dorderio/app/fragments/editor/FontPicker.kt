/*
 * Lists font families so the user can pick a font for a text, either as one flat list (brand kit
 * fonts, then stock Google fonts) or, when opened with a chosen family name, as the styles of that
 * single family. getCache builds the rows from cached brand kit fonts and Fonts.GOOGLE, inserts
 * the current font as a placeholder when it can't be found, and filters by search text and
 * language. refreshFromNetwork fills those caches and then reloads from them. Picking a row sends
 * a cmdFontSelected event carrying a FontSpec, and expanding a family pushes a nested instance of
 * this screen. Bus events keep search text in step between picker instances, drive the upload
 * progress bar and add uploaded or Google fonts to the brand kit.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.cachedAssets
import com.dorderio.app.model.cachedFonts
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.network.loadGoogleFonts
import com.dorderio.app.network.refreshBrandKitFonts
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.core.util.showSnackbar
import com.dorderio.app.sendCommand
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.chooseBrandKitContext
import com.dorderio.app.utilities.fontWeight
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.isItalic
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.splitFontFileName
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.app.utilities.toStyleLabel
import com.dorderio.app.utilities.toStyleName
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.applyWindowInsets
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.dimensionPixelSize
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.formattedStringOf
import com.dorderio.core.base.popBackStackSafely
import com.dorderio.core.base.recycler.DividerDecoration
import com.dorderio.core.base.recycler.HeaderDecoration
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.removeWindowInsets
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.stringOf
import com.dorderio.core.base.dpToPx
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.alert
import com.dorderio.core.util.argumentsBundle
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.bind
import com.dorderio.core.util.bottomPadding
import com.dorderio.core.util.clone
import com.dorderio.core.util.display
import com.dorderio.core.util.fontFamilyArgument
import com.dorderio.core.util.hasView
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.previewTextArgument
import com.dorderio.core.util.textString
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastOnLongClick
import com.dorderio.core.util.withKeyboard
import com.dorderio.core.util.withPreviewText
import com.dorderio.core.view.SearchMatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.math.max

/**
 * The adapter items are FontFamily objects even in the style list, where each row repeats the same
 * family and the row position picks the style.
 */
class FontPicker : LockableRecyclerScreenFragment<FontFamily>() {
    companion object {
        /**
         * Argument key; when present, the picker lists the styles of this one family instead of
         * all families.
         */
        const val CHOSEN_FAMILY = "chosen_family"
        /**
         * Bundle key under which scrollToCurrentFont survives recreation.
         */
        const val SCROLL_TO_CURRENT_FONT = "scroll_to_current_font"

        /** The pull-out the picker is shown in opens fully while its search field has the focus. */
        @JvmStatic
        fun expandPullOutPicker(view: View, hasFocus: Boolean) {
            // Only gaining focus sends the expand command; losing focus does nothing.
            if (hasFocus)
                sendCommand("cmdExpandPullOutPicker")
        }
    }

    override val screen = Screen.FONT_PICKER

    private val vShadowFonts: View? by bind(R.id.vShadowFonts, true)
    private val flSearch: View? by bind(R.id.flSearch, true)
    private val etSearch: EditText? by bind(R.id.etSearch, true)
    private val bFontLanguage: View? by bind(R.id.bFontLanguage, true)
    internal val flProgress: View? by bind(R.id.flProgress, true)
    private val progressBarUpload: ProgressBar? by bind(R.id.progressBarUpload, true)

    /**
     * Set by initArguments, and never empty afterwards because an empty preview falls back to the
     * untitled string.
     */
    private lateinit var previewText: String
    /**
     * Placeholder row that getCache inserts when the current font isn't in any list; row and
     * section code compares items to it by equality, and each getCache call resets it.
     */
    internal var missingFont: FontFamily? = null
    /**
     * Non-null only in the style list, where getCache resolves it from chosenFamilyName.
     */
    private var chosenFamily: FontFamily? = null
    internal var chosenFamilyName: String? = null
    internal var currentFamilyName: String? = null
    internal var currentStyle: String? = null
    /**
     * When several families share a name, true makes getCache take the first match (a brand kit
     * copy, since those come first) rather than the last (the stock copy).
     */
    private var familyIsUploaded = false
    /**
     * One-shot flag: the delayed scroll in getCache clears it, and events that change the
     * selection set it again.
     */
    internal var scrollToCurrentFont = true
    private var nestedSetup = false
    /**
     * True only while text from another picker is being applied, so the text listener doesn't
     * broadcast it back.
     */
    private var receivedNewQuery = false
    /**
     * onResume resets it from doInitialRefreshFromNetwork; while true, refreshFromNetwork first
     * shows the cached list.
     */
    private var initialRefresh = true
    private var context: BrandKitContext? = null

    /**
     * Stock fonts appear when there is no brand kit context and no workspace, or when the context
     * is a non-workspace one other than SETUP and no workspace exists; for example, context null
     * without a workspace gives true, and any context while a workspace exists gives false.
     */
    private val showDorderioFonts: Boolean
        get() = context != BrandKitContext.SETUP && context?.isWorkspace != true && (context == null || !hasWorkspace())

    /**
     * Exposes the private extension below to helper classes outside this file.
     */
    internal fun isFromOtherContextOf(family: FontFamily) = family.fromOtherContext

    /** The sources a font can be added from (upload, stock fonts), for the brand kit of this picker, asked from the row [anchor] at [position]. */
    @Suppress("UNUSED_PARAMETER")
    internal fun openFontSources(anchor: View, position: Int) {
        // Without a context the dialog gets ordinal 0, which initArguments on the other side turns
        // back into the first BrandKitContext value.
        toolbarActivity?.showDialog(
            DialogScreen.FONT_SOURCES.create().withArgs("argBrandKitContext" to (context?.ordinal ?: 0))
        )
    }

    /**
     * With a workspace, a family counts as foreign when its workspace flag differs from this
     * picker's (null differs from both true and false); without a workspace, only workspace fonts
     * count as foreign.
     */
    private val FontFamily.fromOtherContext: Boolean
        get() = if (hasWorkspace())
            brandKitContext?.isWorkspace != this@FontPicker.context?.isWorkspace
        else
            brandKitContext?.isWorkspace == true

    override val layoutId get() = R.layout.fragment_font_picker
    override val showBrandingInsteadOfTitle get() = true
    override val useCacheAsynchronously get() = true

    /**
     * A network refresh is needed when stock fonts are shown, or when a signed-in user's brand kit
     * has no cached assets yet.
     */
    override val doInitialRefreshFromNetwork: Boolean
        get() = when {
            showDorderioFonts -> true
            isSignedIn && context?.let { cachedAssets(it) == null } == true -> true
            else -> false
        }

    override fun showRefreshButton() = true
    override fun isPaginated() = false

    /**
     * One column on phones in portrait, two otherwise.
     */
    override val spanCount get() = if (!isTablet && !isLandscape) 1 else 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        chosenFamilyName = arguments?.getString(CHOSEN_FAMILY)

        initArguments()

        // Restores the scroll flag only on recreation, so a fresh picker keeps the default of
        // scrolling to the current font.
        savedInstanceState?.let { scrollToCurrentFont = it.getBoolean(SCROLL_TO_CURRENT_FONT) }
    }

    /**
     * Reads every argument into fields; cmdSilentUpdate calls it again after merging new
     * arguments.
     */
    private fun initArguments() {
        // Newlines become spaces so the preview stays on one line in each row.
        previewText = previewTextArgument()?.replace('\n', ' ')?.trim() ?: ""
        if (previewText.isEmpty())
            previewText = stringOf(R.string.untitled)
        currentFamilyName = fontFamilyArgument()
        currentStyle = arguments?.getString("argStyle")
        familyIsUploaded = arguments?.getBoolean("argFamilyIsUploaded") == true
        nestedSetup = arguments?.getBoolean("argNestedSetup") == true
        if (arguments?.containsKey("argBrandKitContext") == true)
            // The int is an ordinal index into BrandKitContext.values(), matching the ordinals
            // that openFontSources and expandFamily put into the arguments.
            context = BrandKitContext.values()[argumentsBundle().getInt("argBrandKitContext")]

        // The language button is only offered together with the stock fonts
        val hideLanguage = !showDorderioFonts

        (etSearch?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // With the language button gone, the end margin mirrors the start margin so the search
            // field stays centred.
            it.marginEnd = if (hideLanguage) it.marginStart else 0
        }
        bFontLanguage?.visibility = if (hideLanguage) View.GONE else View.VISIBLE
    }

    /**
     * View type -2 is the add-font header, -1 is handled by the superclass, and every other type
     * is a font row.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<FontFamily> = when (viewType) {
        -2 -> AddFontViewHolder(v)
        -1 -> super.createViewHolder(v, viewType)
        else -> ViewHolder(v)
    }

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        -2 -> R.layout.item_add_font
        -1 -> super.getItemLayoutId(viewType)
        else -> R.layout.item_font
    }

    /**
     * In the family list, a section starts at position 0, after the missing-font placeholder, and
     * wherever the workspace flag changes between neighbours; for example, [missing, user font,
     * workspace font] starts sections at 0, 1 and 2. The style list has only the first section.
     */
    override fun startsSection(position: Int): Boolean {
        if (position == 0)
            return true

        if (chosenFamilyName == null) {
            val previous = items[position - 1]
            val family = items[position]

            if (previous == missingFont && family != missingFont)
                return true

            if (family.brandKitContext?.isWorkspace != previous.brandKitContext?.isWorkspace)
                return true
        }

        return false
    }

    /**
     * Handles three cases: setup mode, the family list (chosenFamily null) and the style list of
     * one family.
     */
    override fun onItemClick(v: View, position: Int) {
        if (context == BrandKitContext.SETUP) {
            // In setup mode a tap only leaves the style list; taps in the family list do nothing.
            if (chosenFamily != null)
                navigateBack()
        } else if (chosenFamily == null) {
            val family = items[position]

            val fromOtherContext = if (family != missingFont)
                family.fromOtherContext
            else
                context?.isWorkspace == true && !hasPermission("assets_manage")

            if (fromOtherContext) {
                if (hasWorkspace()) {
                    // Switch to the tab that holds the font's brand kit
                    pager?.selectPage(
                        when (family.brandKitContext?.isWorkspace) {
                            false -> 0
                            true -> 1
                            null -> 2
                        }
                    )
                    // Makes the pickers reload with the scroll flag set, so the page just selected
                    // scrolls to the current font.
                    Event("cmdScrollToCurrentFont").post(10L)
                } else {
                    // Goes through the missing-font path with a fresh family of the same name; the
                    // confirmation is skipped only if that family is a GoogleFontFamily.
                    onClickFontMissingFromAssets(FontFamily.create(family.name), skipConfirmation = true)
                }
            } else if (family != missingFont) {
                // The current style is used when this is the current family, and otherwise the
                // regular style at weight 400.
                val chosenStyle = (if (family.name == currentFamilyName) currentStyle else null)
                    ?: family.styleFor(400, false)

                selectFontWithDefaults(FontSpec(family, chosenStyle))
            } else {
                onClickFontMissingFromAssets(family)
            }
        } else {
            logDebug("selecting in family")
            // The position maps to a style through the sorted style names that getFontNameAt also
            // uses when binding rows.
            val chosenStyle = getFontNameAt(chosenFamily!!, position)

            if (chosenStyle != null) {
                selectFontWithDefaults(FontSpec(chosenFamily!!, chosenStyle))
            } else {
                // An out-of-range position yields no style, so nothing is selected and an error
                // toast shows.
                showErrorToast(this)
            }
        }
    }

    override fun sectionTitle(position: Int): String {
        // Every section of the style list is titled with the family name.
        chosenFamilyName?.let { return it }

        val family = items[position]

        return when {
            family == missingFont -> stringOf(R.string.replace_missing_fonts)
            family.brandKitContext?.isWorkspace == false -> stringOf(R.string.my_assets)
            family.brandKitContext?.isWorkspace == true && !hasWorkspace() -> stringOf(R.string.used_in_design)
            family.brandKitContext?.isWorkspace == true -> stringOf(R.string.workspace_assets)
            // The stock section is titled with the selected language, or as plain stock when the
            // language is ALL.
            Fonts.language == "ALL" -> stringOf(R.string.stock)
            else -> formattedStringOf(R.string.font_language_s, Fonts.getLanguageTitle(Fonts.language))
        }
    }

    /**
     * Every section header uses the add-font row type.
     */
    override fun getHeaderViewType(position: Int) = -2

    override fun sectionHeaderHeight(position: Int) = dpToPx(28)

    /**
     * The add-font row shows in the family list for user assets, and for workspace assets only
     * with the assets_manage permission; it never shows without a context.
     */
    override val headerCount: Int
        get() {
            if (chosenFamilyName == null) {
                if (context?.isWorkspace == false)
                    return 1
                if (context?.isWorkspace == true && hasPermission("assets_manage"))
                    return 1
            }
            return 0
        }

    override val manualShadowCaster: View?
        get() = if (vShadowFonts?.visibility == View.VISIBLE) vShadowFonts else flSearch

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Registers the views with the test key registry.
        fontPicker.fontList.set(recyclerView)
        fontPicker.button.language.set(bFontLanguage)
        fontPicker.textField.search.set(etSearch)

        if (context != BrandKitContext.SETUP && !nestedSetup) {
            if (activity is DrawerActivity) {
                // Under a drawer activity, extra bottom padding keeps the last rows above the
                // bottom navigation.
                recyclerView.bottomPadding = recyclerView.paddingBottom + dimensionPixelSize(R.dimen.bottom_navigation_height)

                if (!isTablet)
                    vShadowFonts?.visibility = View.VISIBLE
            }
        } else {
            (if (chosenFamilyName != null) recyclerView else flSearch)?.removeWindowInsets()
        }

        recyclerView.applyWindowInsets()
        recyclerView.addItemDecoration(
            DividerDecoration(requireContext(), dpToPx(16f), max(1, dpToPx(1)))
        )
        recyclerView.addItemDecoration(HeaderDecoration(this, 64))

        if (chosenFamilyName != null) {
            flSearch?.visibility = View.GONE
            vShadowFonts?.visibility = View.VISIBLE
        } else {
            etSearch?.withKeyboard()

            etSearch?.onFocusChangeListener = FontPickerFocusListener()

            etSearch?.onTextChange { s, _, _, _ ->
                if (!receivedNewQuery)
                    // The broadcast carries this picker's hashCode so the cmdNewSearchString
                    // handler here skips its own query.
                    Event("cmdNewSearchString", s.toString().trim(), this@FontPicker.hashCode()).send()

                // Every keystroke rebuilds the list, since getCache reads the search text
                // directly.
                reloadFromCache()
            }

            if (!showDorderioFonts) {
                (etSearch?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.marginEnd = it.marginStart
                }
                bFontLanguage?.visibility = View.GONE
            } else {
                bFontLanguage?.toastOnLongClick(R.string.language)
                bFontLanguage?.setOnClickListener {
                    etSearch?.let { text -> Fonts.showLanguagePicker(this, text) }
                }
            }
        }
    }

    /**
     * In the style list a row matches when its style equals currentStyle; in the family list it
     * matches when the family name equals currentFamilyName.
     */
    fun isChosenFamily(position: Int) =
        chosenFamily?.let { getFontNameAt(it, position) == currentStyle } ?: (
                currentFamilyName != null && items[position].name == currentFamilyName)

    /**
     * Shows indeterminate progress and makes sure the brand kit assets are cached before adding,
     * fetching them first if needed; a missing variant is added as Regular. Without a context it
     * returns at once and shows nothing.
     */
    private fun addFontToBrandKit(url: String, family: String, variant: String?, ignoreVariant: Boolean = false) {
        val context = context ?: return

        fun proceedWithAddingFont() {
            activity?.let {
                Fonts.addFontToBrandKit(it, context, family, listOf((variant ?: "Regular") to url), ignoreVariant, callback = FontPickerAddFontCallback(this))
            }
        }

        flProgress?.visibility = View.VISIBLE
        progressBarUpload?.isIndeterminate = true

        if (cachedAssets(context) != null) {
            proceedWithAddingFont()
        } else {
            lifecycleScope.launchSafely {
                val result = repository.fetchBrandKitAssets(context, BrandKitAssetType.FONT, activity)

                if (result is NetworkResult.Success)
                    proceedWithAddingFont()

                // On a fetch error the progress hides and an indefinite snackbar shows the error
                // text, or an empty one when there is none.
                if (result is NetworkResult.Error) {
                    flProgress?.visibility = View.GONE
                    val message = result.error as String?
                    activity?.showSnackbar(
                        message ?: "",
                        -2,
                        colorOf(R.color.error),
                        stringOf(android.R.string.ok)
                    )
                }
            }
        }
    }

    /**
     * Runs in the lifecycle scope, so it stops with the fragment.
     */
    override fun refreshFromNetwork() {
        lifecycleScope.launchSafely {
            // Keeps the flag's value from before it is cleared, because the refresh call below
            // still needs it.
            val initialRefresh = initialRefresh

            if (initialRefresh) {
                this@FontPicker.initialRefresh = false
                startRefreshing()

                // The cache is built off the main thread and shown at once, so the first open
                // isn't empty while the network call runs.
                val cache = withContext(backgroundDispatcher) { getCache() }
                setItems(cache)
            }

            val context = context

            if (context != null) {
                // Passes whether this is a repeat refresh, whether no workspace exists and whether
                // stock fonts are shown; the pair returned tells success and whether the data only
                // came from cache.
                val (success, fromCache) = repository.refreshBrandKitFonts(
                    context, activity,
                    !initialRefresh,
                    !hasWorkspace(),
                    showDorderioFonts
                )
                if (success) {
                    // The list is rebuilt only when new data arrived from the network.
                    if (!fromCache)
                        refreshFromCache()
                } else {
                    // A non-empty stock list means Google fonts loaded, so the failure is blamed
                    // on the brand kit, and otherwise on Google fonts; the second line depends on
                    // connectivity.
                    toast(
                        (if (Fonts.GOOGLE.isNotEmpty()) stringOf(R.string.could_not_access_your_brand_kit)
                        else stringOf(R.string.could_not_access_google_fonts)) + '\n' +
                                stringOf(if (isOnline(activity)) R.string.please_try_again_soon else R.string.please_check_your_connection)
                    )
                }
                stopRefreshing()
            } else {
                // Without a brand kit context only the stock list is loaded.
                if (repository.loadGoogleFonts()) {
                    refreshFromCache()
                } else {
                    toast(
                        stringOf(R.string.could_not_access_google_fonts) + '\n' +
                                stringOf(if (isOnline(activity)) R.string.please_try_again_soon else R.string.please_check_your_connection)
                    )
                }
                stopRefreshing()
            }
        }
    }

    internal fun onClickFontMissingFromAssets(item: FontFamily, expand: Boolean = false, skipConfirmation: Boolean = false) {
        // Only Google fonts can be fixed automatically; other fonts always get the alert asking
        // for a manual upload.
        if (skipConfirmation && item is GoogleFontFamily) {
            autoFix(item, expand, true)
        } else {
            requireContext().alert(
                formattedStringOf(
                    if (item is GoogleFontFamily) R.string.s_is_a_google_font_which_is_missing_from_your_assets_tap_on_auto_fix_etc
                    else R.string.the_font_s_is_unknown_please_manually_upload_this_font_to_your_assets,
                    item.name
                ) + '\n' + stringOf(R.string.if_this_doesnt_help_please_select_an_alternative_font_for_this_text),
                stringOf(R.string.attention)
                , MissingFontAlert(item, this, expand)
            ).display()
        }
    }

    internal fun selectFontWithDefaults(fs: FontSpec, onlyWithSameFamily: Boolean = false) {
        // First leaves the style list in the editor, or pops the whole picker outside the editor
        // when it is attached and not in setup, then announces the choice.
        if (context?.isEditor == true && chosenFamily != null) {
            navigateBack()
        } else if (context?.isEditor != true && context != BrandKitContext.SETUP && !nestedSetup && isAttached()) {
            parentFragmentManager.popBackStackSafely()
        }

        // This local context is never null, so receivers always get a context: the editor default
        // inside the editor, the library default elsewhere.
        val context = context ?: if (editor != null) BrandKitContext.editorDefault() else BrandKitContext.libraryDefault()

        // The text holds the family name only when onlyWithSameFamily is set, and is empty
        // otherwise.
        Event(
            "cmdFontSelected",
            if (onlyWithSameFamily) fs.family.name else "",
            data = fs,
            extraData = context,
            flag = nestedSetup
        ).send()
    }

    /**
     * Adds every file of the Google family to a brand kit and reports back through AutoFixResult.
     */
    internal fun autoFix(item: GoogleFontFamily, expand: Boolean, skippedConfirmation: Boolean) {
        fun addGoogleFontToBrandKit(context: BrandKitContext) {
            startRefreshing()
            Analytics.track("Add Google font", mapOf("family" to item.name, "from_auto_fix" to "true"))
            activity?.let {
                Fonts.addFontToBrandKit(it, context, item.name, item.fileUrls.entries.map { entry -> entry.key to entry.value },
                    callback = AutoFixResult(skippedConfirmation, this@FontPicker, item, expand))
            }
        }

        // Defaults to the user's own assets, in the editor variant when an editor is present.
        var context = if (editor != null) BrandKitContext.EDITOR_USER_ASSETS else BrandKitContext.USER_ASSETS

        // Without a picker context, a workspace user with assets_manage chooses the target brand
        // kit; otherwise the picker's context is used only with that permission, else the default
        // above.
        if (this.context == null && hasWorkspace() && hasPermission("assets_manage")) {
            activity?.chooseBrandKitContext(context) {
                addGoogleFontToBrandKit(it)
            }
        } else {
            if (hasPermission("assets_manage"))
                this.context?.let { context = it }

            addGoogleFontToBrandKit(context)
        }
    }

    /**
     * Opens a nested picker listing the styles of this family, carrying the current family, the
     * preview text and nested setup.
     */
    internal fun expandFamily(position: Int, item: FontFamily) {
        val context = this.context

        val screenFragment = screen.create()
            .withArgs(
                CHOSEN_FAMILY to item.name,
                "argFamilyIsUploaded" to item.isUploaded,
                "argStyle" to if (currentStyle != null && isChosenFamily(position)) currentStyle else "",
                "argNestedSetup" to nestedSetup
            )
            .clone(currentFamilyName)
            .withPreviewText(previewText) as ScreenFragment

        // Stored as an ordinal so initArguments of the nested picker can read it back.
        context?.let { screenFragment.argumentsBundle().putInt("argBrandKitContext", it.ordinal) }

        // Inside a pager the style list opens as a child screen, and in the editor nested
        // scrolling is locked; otherwise it replaces the activity's main container.
        if (pager != null) {
            addChildScreen(screenFragment, R.id.childContainer, Transition.RIGHT, true)

            if (context != null && context.isEditor)
                Event("cmdToggleNestedScrollingLock", flag = true).send()
        } else {
            toolbarActivity?.showFragment(screenFragment, com.dorderio.core.R.id.container, Transition.RIGHT, true)
        }
    }

    /**
     * Builds the rows and also sets missingFont and chosenFamily as side effects, which other
     * methods read afterwards.
     */
    override fun getCache(): List<FontFamily> {
        var currentFont: FontFamily? = null
        missingFont = null
        val chosenFamilyName = chosenFamilyName
        val currentFamilyName = currentFamilyName
        val brandKitFonts: List<FontFamily> = context?.let { cachedFonts(it) } ?: ArrayList()
        // Brand kit fonts come before stock fonts, so the first name match prefers a brand kit
        // copy and the last prefers the stock copy.
        val families = (brandKitFonts + if (showDorderioFonts) Fonts.GOOGLE else emptyList()).toMutableList()

        if (chosenFamilyName != null) {
            // If the chosen family can't be found, the style list stays empty.
            chosenFamily = (if (familyIsUploaded) families.firstOrNull { it.name == chosenFamilyName }
            else families.lastOrNull { it.name == chosenFamilyName }) ?: return emptyList()
        } else if (currentFamilyName != null) {
            val found = if (chosenFamily != null) {
                (0 until items.size).firstOrNull { getFontNameAt(chosenFamily!!, it) == currentStyle }?.let { items[it] }
            } else if (familyIsUploaded) {
                // A non-PDF entry with the name is preferred, and any entry is the fallback.
                families.firstOrNull { !it.isPdfFont && it.name == currentFamilyName }
                    ?: families.firstOrNull { it.name == currentFamilyName }
            } else {
                families.lastOrNull { !it.isPdfFont && it.name == currentFamilyName }
                    ?: families.lastOrNull { it.name == currentFamilyName }
            }

            if (found == null) {
                if (chosenFamily == null) {
                    // The current font isn't available, so list it as missing
                    val font = FontFamily.find(currentFamilyName)
                        ?: FontFamily.create(currentFamilyName).also { missingFont = it }
                    currentFont = font
                    // The placeholder goes between brand kit and stock fonts when stock is shown,
                    // or on top otherwise; with 3 brand kit fonts plus stock, it lands at index 3.
                    families.add(if (showDorderioFonts) brandKitFonts.size else 0, font)
                }
            } else {
                currentFont = found
            }
        }

        // The scroll waits 10 ms, so it runs after this list has replaced the adapter items; PDF
        // fonts aren't scrolled to, but the flag is cleared either way once attached.
        if (scrollToCurrentFont && currentFont != null) {
            val font = currentFont
            runDelayed(10L) {
                if (isAttached()) {
                    val index = items.indexOf(font)
                    if (index > -1 && !font.isPdfFont)
                        scrollToPosition(positionOf(index), dpToPx(32))
                    scrollToCurrentFont = false
                }
            }
        }

        return if (chosenFamilyName != null) {
            (1..chosenFamily!!.styles.size).map { chosenFamily!! }
        } else {
            val language = Fonts.language
            val query = etSearch?.textString ?: ""

            // PDF fonts are dropped; the language filter applies only to stock Google fonts that
            // aren't uploaded, and the query is matched through SearchMatcher.
            val filtered = families.filter {
                !it.isPdfFont &&
                        (it.isUploaded || it !is GoogleFontFamily || language == "ALL" || it.languages.contains(language)) &&
                        (query.isEmpty() || SearchMatcher.matches(it.name, query))
            }

            if (currentFont != null && currentFont.isPdfFont)
                // A current PDF font is put back on top even though the filter removed it.
                filtered.toMutableList().apply { add(0, currentFont) }
            else
                filtered
        }
    }

    /**
     * Sorting gives every caller the same position-to-style order; if sorting fails it is logged
     * and the unsorted order is used, while cancellation still propagates.
     */
    private fun getFontNameAt(fontFamily: FontFamily, index: Int): String? {
        val styles = fontFamily.styles.keys.toMutableList()

        try {
            styles.sort()
        } catch (t: Throwable) {
            if (t is CancellationException)
                throw t
            logException(6, t)
        }

        // Positions outside the style range give null.
        return if (-1 < index && index < styles.size) styles[index] else null
    }

    override fun onResume() {
        // Recomputed on every resume, so a brand kit whose cache is gone gets a network refresh.
        initialRefresh = doInitialRefreshFromNetwork

        super.onResume()
    }

    override fun onPause() {
        // The font request thread is released only when this picker isn't inside a pager.
        if (pager == null)
            Fonts.releaseRequestThread(requireActivity())

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SCROLL_TO_CURRENT_FONT, scrollToCurrentFont)
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        when (event.command) {
            "cmdScrollToCurrentFont" -> {
                scrollToCurrentFont = true

                reloadFromCache()
            }
            "cmdBrandKitItemsUpdated" -> {
                // While this picker is shown, brand kit updates are ignored unless the event's
                // flag is true.
                if (event.flag != true && view?.isShown == true)
                    return

                // Only font updates matter, and the style list of a single family doesn't reload.
                if (chosenFamilyName == null && event.data === BrandKitAssetType.FONT)
                    reloadFromCache()
            }
            "cmdFileUploadProgress" -> {
                flProgress?.visibility = View.VISIBLE
                val progressStatus = event.data as? ConversionStatus

                // A missing status resets the bar to 0 and makes it determinate.
                progressBarUpload?.progress = progressStatus?.progress ?: 0
                progressBarUpload?.isIndeterminate = progressStatus?.indeterminate == true
            }
            "cmdNewSearchString" -> {
                // Applies another picker's query; the flag stops the text listener from sending it
                // on again.
                if (event.number != hashCode()) {
                    receivedNewQuery = true
                    etSearch?.setText(event.text)
                    receivedNewQuery = false
                }
            }
            "cmdNotifyProUnlocked" -> refreshAdapter()
            "cmdFontSelected" -> {
                val data = event.data

                // Only the family list tracks the selection; the current family and style, and the
                // arguments, are updated so recreation keeps them.
                if (data is FontSpec && chosenFamily == null) {
                    val previousFamilyName = currentFamilyName
                    val familyName = data.family.name
                    currentFamilyName = familyName
                    currentStyle = data.style
                    clone(familyName)

                    arguments?.putString("argStyle", currentStyle)
                    arguments?.putBoolean("argFamilyIsUploaded", data.family.isUploaded)

                    // A foreign family may not be in this list yet, so the list rebuilds and
                    // scrolls to it.
                    if (data.family.fromOtherContext) {
                        scrollToCurrentFont = true
                        reloadFromCache()
                    } else if (findItem { it == missingFont || it.fromOtherContext } == null) {
                        // Only the rows of the previous and the new family need to change
                        items.asSequence()
                            .filter(SameFamilyFilter(previousFamilyName, this))
                            .forEach { updateItem(it) }

                        if (hasView())
                            recyclerView.requestLayout()
                    } else if (!items.contains(data.family)) {
                        scrollToCurrentFont = true
                        reloadFromCache()
                    } else if (hasView()) {
                        recyclerView.requestLayout()
                    }
                } else if (data is GoogleFontFamily && isAttached() && isVisibleToUser) {
                    // A Google family selected elsewhere is added to this visible picker's brand
                    // kit, using its first file URL and first variant name.
                    addFontToBrandKit(data.fileUrls.values.first(), data.name, data.variantNames.firstOrNull())
                }
            }
            "cmdFileUploaded" -> {
                if (!isAttached() || !isVisibleToUser)
                    return

                flProgress?.visibility = View.GONE
                // The extra text is the uploaded file name, split into family and variant; the
                // text is the file URL, and the variant is ignored when adding.
                val (family, variant) = splitFontFileName(event.extraText!!)
                addFontToBrandKit(event.text!!, family, variant, true)
            }
            "cmdFileUploadFail" -> flProgress?.visibility = View.GONE
            "cmdSilentUpdate" -> {
                // Merges the new arguments into the existing ones before re-reading them, then
                // reloads from cache and refreshes.
                argumentsBundle().putAll(event.data as Bundle)
                initArguments()
                reloadFromCache()
                refresh()
            }
            "cmdFontLanguageSelected" -> {
                // Only the picker whose hashCode is in the event handles the language choice; it
                // clears the search and reloads.
                if (event.number != hashCode()) return

                etSearch?.setText(null)
                reloadFromCache()
            }
        }
    }

    /**
     * Header row that opens the font sources dialog, like openFontSources.
     */
    inner class AddFontViewHolder(v: View) : FragmentViewHolder(v) {
        init {
            fontPicker.button.addNew.set(v)
            v.setOnClickListener {
                this@FontPicker.toolbarActivity?.showDialog(
                    DialogScreen.FONT_SOURCES.create()
                        .withArgs("argBrandKitContext" to (this@FontPicker.context?.ordinal ?: 0))
                )
            }
        }
    }

    /**
     * Font row that renders the preview text in the row's style and loads the typeface
     * asynchronously.
     */
    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val bExpand: View by bind(R.id.bExpand)
        internal val tvLabel: TextView by bind(R.id.tvLabel)
        private val tvFontFamily: TextView by bind(R.id.tvFontFamily)
        private val tvStylesCount: TextView by bind(R.id.tvStylesCount)
        private val ivWarning: View by bind(R.id.ivWarning)
        internal val progressBar: View by bind(R.id.progressBar)

        init {
            onClick(bExpand, FontPickerItemClick(this@FontPicker, this))
        }

        override fun bind(position: Int, item: FontFamily) {
            val fontName: String?

            if (chosenFamily != null) {
                // In the style list, each row shows the label of the style at its position and has
                // no expand button.
                bExpand.visibility = View.GONE
                fontName = getFontNameAt(chosenFamily!!, position)
                tvFontFamily.text = fontName?.toStyleLabel()
            } else {
                val stylesCount = if (item.isPdfFont) 0 else item.styles.size

                // The expand button shows only for families with more than one style that aren't
                // the placeholder; PDF fonts count as zero styles.
                bExpand.visibility = if (stylesCount > 1 && item != missingFont) View.VISIBLE else View.GONE
                tvStylesCount.text = formatNumber(stylesCount)

                tvFontFamily.text = if (item.isPdfFont)
                    stringOf(R.string.pdf_font)
                else if (item == missingFont) {
                    // The placeholder shows the current style name after the family name, unless
                    // that style is Regular.
                    if (currentStyle != null && currentStyle?.toStyleName() != "Regular")
                        "${item.name} ${currentStyle?.toStyleName() ?: ""}"
                    else
                        item.name
                } else
                    item.name

                // The current family previews with the style matching the current style's weight
                // and italic, and other families with upright weight 400.
                fontName = if (item.name == currentFamilyName) {
                    currentStyle?.toStyleName()?.let { item.styleFor(it.fontWeight(), it.isItalic()) }
                } else {
                    item.styleFor(400, false)
                }
            }

            if (!item.isPdfFont && fontName != null) {
                // Dots in the style name become underscores for the test key.
                val fontNameForTestKey = fontName.replace('.', '_')

                if (item.isUploaded)
                    fontPicker.button.useBrandKit.set(itemView, fontNameForTestKey)
                else
                    fontPicker.button.use.set(itemView, fontNameForTestKey)

                if (item.isUploaded)
                    fontPicker.button.expandBrandKit.set(bExpand, fontNameForTestKey)
                else
                    fontPicker.button.expand.set(bExpand, fontNameForTestKey)
            } else {
                itemView.resetTestKey()
                fontPicker.cell.button.expand.set(bExpand)
            }

            tvLabel.text = previewText
            logDebug("ttf: ${item.styles[fontName]}")
            // Clears the typeface of a recycled row before the asynchronous load, so it never
            // shows the previous font.
            tvLabel.typeface = null

            if (fontName != null) {
                progressBar.visibility = View.VISIBLE

                // Without an activity the typeface isn't loaded and the progress bar stays
                // visible.
                val activity = activity ?: return
                // The binder gets the position so the loaded typeface can be applied to the right
                // row.
                Fonts.loadTypeface(activity, item, fontName, FontPickerTypefaceBinder(this, position))
            } else {
                progressBar.visibility = View.INVISIBLE
            }

            // The warning icon marks only the missing-font placeholder.
            ivWarning.visibility = if (item == missingFont) View.VISIBLE else View.GONE
        }
    }
}
