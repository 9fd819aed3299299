/*
 * Builds a tabbed video picker whose pages depend on the picking flow, the brand-kit context
 * passed in the intent and whether the user is in a company flow. onCreate reads the launch extras
 * into brandKitContext and folderId. addPages then uses those fields to choose which pages are
 * added. setPageArguments forwards the same values, plus three intent flags, to each page
 * fragment. morePage works out where the "more" page lands in that list, so the first-page rules
 * can jump straight to it.
 */
package com.dorderio.app.activity

import android.os.Bundle

import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.base.Page
import com.dorderio.core.base.getObject
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args
import com.dorderio.pdf.R

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VideoPickerActivity : Hilt_VideoPickerActivity(), VideoAction.PublishContext {

    private var brandKitContext: BrandKitContext? = null

    private var folderId: Long = 0L

    override var flow: MediaPickingFlow = MediaPickingFlow.VIDEO

    override var publishToYouTube: Boolean = false

    override var contextToAddResult: BrandKitContext?
        get() = brandKitContext
        set(value) {
            brandKitContext = value
        }

    // Index of the media source picker page
    private val morePage: Int
        get() = when {
            flow.name.startsWith("LIBRARY") ->
                if (getUserPreferences().getObject<List<String>>("prefsKeyVideoProjects", "[]").isEmpty()) 1 else 2

            brandKitContext == null && isCompanyFlow -> 3
            else -> 2
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // -1 means no context was passed. folderId is only read when a context is present. Both
        // are set before super.onCreate runs, so they are ready for the base class.
        intent.getIntExtra("argBrandKitContext", -1).let {
            if (it > -1) {
                // The extra is an enum ordinal, matching what setPageArguments writes. A value
                // past the last constant throws.
                brandKitContext = BrandKitContext.values()[it]
                folderId = intent.getLongExtra("argFolderId", 0)
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun addPages() {
        if (flow.name.startsWith("LIBRARY")) {
            val userVideos = getUserPreferences().getObject<List<String>>("prefsKeyVideoProjects", "[]")

            if (userVideos.isNotEmpty())
                addPage(
                    Screen.USER_VIDEOS,
                    R.string.my_projects,
                    contentDescription = videoPicker.button.myProjects.key
                )
        }

        addPage(Screen.DEVICE_VIDEO_PICKER, R.string.gallery, contentDescription = videoPicker.button.gallery.key)

        if (!flow.name.startsWith("LIBRARY")) {
            // A null context counts as personal here, so "my assets" shows when no context is
            // given.
            if (brandKitContext?.isPersonal() != false)
                addPage(
                    Screen.BRAND_KIT_VIDEOS,
                    R.string.my_assets,
                    contentDescription = videoPicker.button.brandKit.key
                )

            if (brandKitContext?.isPersonal() != true && isCompanyFlow)
                addPage(
                    Screen.BRAND_KIT_VIDEOS,
                    R.string.workspace_assets,
                    contentDescription = videoPicker.button.companyAssets.key
                )
        }

        addPage(Screen.MEDIA_SOURCE_PICKER, R.string.more, contentDescription = videoPicker.button.more.key)
    }

    override val defaultFirstPage: Int
        get() {
            return when {
                flow == MediaPickingFlow.LIBRARY_LOGO || flow == MediaPickingFlow.LIBRARY_ICON -> morePage
                else -> defaultPageIndex
            }
        }

    override fun setPageArguments(position: Int, page: Page, pageFragment: ScreenFragment) {
        super.setPageArguments(position, page, pageFragment)

        // Every page gets the context ordinal, but only USER_VIDEOS receives the folder id.
        brandKitContext?.let { bkc ->
            pageFragment.args.putInt("argBrandKitContext", bkc.ordinal)

            if (page == Screen.USER_VIDEOS)
                pageFragment.args.putLong("argFolderId", folderId)
        }

        // Missing intent flags default to false.
        pageFragment.args.putBoolean("argDisableOnlineOptions", intent.getBooleanExtra("argDisableOnlineOptions", false))
        pageFragment.args.putBoolean("argOfferVideoTransitions", intent.getBooleanExtra("argOfferVideoTransitions", false))
        pageFragment.args.putBoolean("argOfferSeparateGifOption", intent.getBooleanExtra("argOfferSeparateGifOption", false))
    }

    /**
     * ADD_EXTRA mode opens on the "more" page. Otherwise the base choice is used. The setter
     * writes firstPageIndex directly.
     */
    override var firstPage: Int
        get() = if (mode == "ADD_EXTRA")
            morePage
        else
            super.firstPage
        set(value) {
            firstPageIndex = value
        }
}
