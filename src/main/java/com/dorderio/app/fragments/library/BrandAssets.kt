/*
 * Shows brand assets as a tabbed pager with brand kit, text, image, element and video pages, each
 * tab for either the company's or the user's assets. onCreate reads two arguments: "argAction"
 * sets the company flag and an optional video action, and "argBrandKitContext" sets the context.
 * setupPage gives each page a copy of the host arguments plus the resolved context and search
 * query. It hands any pending action only to the videos page, then drops it from the host. A
 * "cmdAddVideo" event repeats this parsing at runtime. It then updates the existing videos page
 * or, if the company flag flipped, reloads every page.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.ViewIds
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.limitOffscreenPages
import com.dorderio.app.utilities.setUsesCompanyAssets
import com.dorderio.app.utilities.usesCompanyAssets
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.test.DynamicTestKey
import com.dorderio.core.base.Page
import com.dorderio.core.base.ResourceUtils
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Searchable
import com.dorderio.core.util.capitalizeWords
import com.dorderio.core.util.ensureArguments
import com.dorderio.core.util.logException
import com.dorderio.core.util.toAnalyticsValue
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toWords
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.view.Button
import com.dorderio.pdf.R
import com.dorderio.pdf.R.attr
import com.dorderio.pdf.R.color

class BrandAssets : PagerScreenFragment(), Searchable {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override val screen = Screen.BRAND_ASSETS
    override var searchQuery = ""

    /**
     * Starts from the stored company-assets preference; onCreate, the add-video event and
     * BrandAssetsContextHandler replace it, and setupPage and onCreateView read it.
     */
    internal var context = if (usesCompanyAssets()) BrandKitContext.MANAGE_COMPANY_ASSETS else BrandKitContext.MANAGE_USER_ASSETS

    /**
     * Set once an "argAction" string is parsed; it raises pageLimit and lets setupPage pass the
     * action to the videos page.
     */
    private var hasAction = false
    private var addAction: String? = null
    private var videoType: VideoPart.Type? = null

    /**
     * Without a workspace the base layout is used; otherwise hasFixedTabs() picks between the two
     * brand asset layouts.
     */
    override val layoutId get() = when {
        !hasWorkspace() -> super.layoutId
        hasFixedTabs() -> R.layout.fragment_brand_assets_fixed_tabs
        else -> R.layout.fragment_brand_assets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.restoreState(savedInstanceState)

        arguments?.run {
            if (containsKey("argAction")) {
                // The last part decides company ("true") or user assets, and the second part, if
                // any, is the action; "x:ADD:true" gives company context with addAction "ADD",
                // while "true" alone only sets the company flag.
                getString("argAction")?.split(':')?.takeUnless { it.isEmpty() }?.let { parts ->
                    context = context.withCompany(parts.last() == "true")
                    setUsesCompanyAssets(context.isCompany)
                    hasAction = true

                    if (parts.size > 1)
                        toEnumName(parts[1]).let { action ->
                            if (action == "ADD" || action == "ADD_EXTRA")
                                addAction = action
                            else
                                try {
                                    // An unknown name makes valueOf throw, which is logged,
                                    // leaving videoType null so only addAction, if set, reaches
                                    // the videos page.
                                    videoType = VideoPart.Type.valueOf(action)
                                } catch (e: Throwable) {
                                    logException(6, e)
                                }
                        }
                }
            }
        }

        // Runs after the action parsing, so an explicit context ordinal overrides the company flag
        // taken from "argAction".
        arguments?.takeIf { it.containsKey("argBrandKitContext") }?.let {
            context = BrandKitContext.values()[ensureArguments(this).getInt("argBrandKitContext")]
            setUsesCompanyAssets(context.isCompany)
        }
    }

    override fun getSuggestions(query: String): List<Any>? = null

    override fun requestSuggestions(query: String) {
    }

    override fun addPages() {
        val key: DynamicTestKey = brandKit.button
        // The brand kit tab's test key comes from its screen name as capitalized words with spaces
        // removed, the others from their asset type key names.
        addPage(Screen.BRAND_KIT, R.string.brand_kit, testKey = key.key(Screen.BRAND_KIT.name.toWords().capitalizeWords().replace(" ", "")))
        addPage(Screen.BRAND_KIT_TEXTS, R.string.text, testKey = key.key(BrandKitAssetType.TEXT.keyName()))
        addPage(Screen.BRAND_KIT_IMAGES, R.string.images, testKey = key.key(BrandKitAssetType.IMAGE.keyName()))
        addPage(Screen.BRAND_KIT_ICONS, R.string.elements, testKey = key.key(BrandKitAssetType.ICON.keyName()))
        addPage(Screen.BRAND_KIT_VIDEOS, R.string.videos, testKey = key.key(BrandKitAssetType.VIDEO.keyName()))
    }

    /**
     * A pending action gives 4, otherwise 2 when limitOffscreenPages() holds, else the base value;
     * the setter only forwards to the base class.
     */
    override var pageLimit: Int
        get() = when {
            hasAction -> 4
            limitOffscreenPages() -> 2
            else -> super.pageLimit
        }
        set(value) {
            super.pageLimit = value
        }

    override fun setupPage(position: Int, page: Page, f: ScreenFragment) {
        arguments?.run {
            // Every page receives a copy of all host arguments, including any "argAction" still
            // present.
            ensureArguments(f).putAll(this)

            // The video type goes as an Int ordinal, an add action as a String, and with neither
            // the copied key is removed; removing "argAction" from the host afterwards keeps later
            // pages and reloads from receiving it again.
            if (page == Screen.BRAND_KIT_VIDEOS && hasAction) {
                if (videoType != null)
                    ensureArguments(f).putInt("argAction", videoType!!.ordinal)
                else if (addAction != null)
                    ensureArguments(f).putString("argAction", addAction)
                else
                    ensureArguments(f).remove("argAction")

                remove("argAction")
            }

            // Contexts for which appliesToPages() is false are reduced to the plain company or
            // user management context matching their company flag.
            ensureArguments(f).putInt("argBrandKitContext", (if (context.appliesToPages()) context else if (context.isCompany) BrandKitContext.MANAGE_COMPANY_ASSETS else BrandKitContext.MANAGE_USER_ASSETS).ordinal)
            ensureArguments(f).putString("search_query", searchQuery)
        }
    }

    override fun setToolbarElevated(elevated: Boolean): Boolean {
        // The context button's container follows the toolbar's elevation only when the base class
        // accepted the change.
        if (super.setToolbarElevated(elevated)) {
            ((viewById(ViewIds.bContext) as Button?)?.parent as? View)?.elevation = if (elevated) ResourceUtils.toolbarElevation() else 0f
            return true
        }
        return false
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // The pager is set up first, and the toolbar starts flat.
        setupPager(savedInstanceState)

        setToolbarElevated(false)

        // Uses the theme's colorPrimary, falling back to the primary color resource when the
        // attribute is missing.
        if (context.usesPrimaryBackground()) {
            rootView().setBackgroundColor(
                ResourceUtils.attributeColor(
                    activity, attr.colorPrimary,
                    ResourceUtils.color(color.primary, activity)
                )
            )
        }

        (viewById(ViewIds.bContext) as Button?)?.setText(
            if (context.isCompany)
                R.string.workspace_assets
            else
                R.string.my_assets
        )

        (viewById(ViewIds.bContext) as Button?)?.setOnClickListener(LibraryClickListener(0, this))
    }

    /**
     * Only "cmdAddVideo" events numbered with this screen's ordinal are handled here; every other
     * event goes to the toolbar activity's handler.
     */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdAddVideo") {
            if (event.number == screen.ordinal) {
                arguments?.run {
                    if (containsKey("argAction")) {
                        getString("argAction")?.split(':')?.takeUnless { it.isEmpty() }?.let { parts ->
                            val wasCompany = context.isCompany
                            context = context.withCompany(parts.last() == "true")
                            setUsesCompanyAssets(context.isCompany)
                            hasAction = true

                            if (parts.size > 1)
                                toEnumName(parts[1]).let { action ->
                                    if (action == "ADD" || action == "ADD_EXTRA")
                                        addAction = action
                                    else
                                        try {
                                            videoType = VideoPart.Type.valueOf(action)
                                        } catch (e: Throwable) {
                                            logException(6, e)
                                        }
                                }

                            val videosPage = Screen.BRAND_KIT_VIDEOS
                            // pageIndex can return -1, which the selection below checks for.
                            val index = pageIndex(videosPage)

                            // Same workspace: hand the action to the existing videos page, otherwise reload all pages
                            if (wasCompany == context.isCompany) {
                                pageFragments[index]?.let {
                                    setupPage(index, videosPage, it)
                                    // Re-sent with the videos page's ordinal so that page acts on
                                    // the arguments just given to it.
                                    Event("cmdAddVideo", videosPage.ordinal).send(0L)
                                }
                            } else {
                                (viewById(ViewIds.bContext) as Button?)?.setText(
                                    if (context.isCompany)
                                        R.string.workspace_assets
                                    else
                                        R.string.my_assets
                                )
                                reload(true, false)
                            }

                            // Switches to the videos tab whenever it exists, in both branches.
                            if (index > -1)
                                selectPage(index)
                        }
                    }
                }
            }
        } else
            toolbarActivity(this)?.let { handleEvent(it, event) }
    }

    override fun onPageSelected(position: Int) {
        // Read before super updates the position, so switching tabs is tracked only when the tab
        // really changes.
        val previousIndex = currentPosition

        if (position != previousIndex)
            Analytics.track("Switched brand tab", mapOf("tab" to (pages[position] as Page).name.toAnalyticsValue()))

        super.onPageSelected(position)
    }

    override fun onMenuItemActionCollapse(item: MenuItem) = true

    override fun onMenuItemActionExpand(item: MenuItem) = true

    override fun onQueryTextChange(newText: String) = false

    /**
     * Submitting searches the pager, while onQueryTextChange returns false and ignores typing.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        searchPager(query, false)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they must not survive into the next
        // onCreateView.
        clearViewCache()
    }

    override fun hasTabs() = true

    /**
     * getOrPut treats a stored null as absent, so an id that was not found is looked up again on
     * the next call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun viewById(id: Int) = viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun clearViewCache() = viewCache.clear()

}
