/*
 * A fragment that shows promotional banner pages in a horizontally padded pager. fillPager picks
 * the pages from feature checks, and their order on screen is the order of the addPage calls. A
 * coroutine job pages forward automatically every 10 seconds. A non-null job means auto paging is
 * on, and switchCarousel starts or stops it in response to lifecycle, event-bus and app-bar
 * changes. Clicks on a banner's action arrive through the static onViewClicked, which forwards
 * them to the owning BannerTour page.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.EventParams
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.toKeyCase
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.utilities.getMicroApp
import com.dorderio.app.utilities.canInvite
import com.dorderio.app.utilities.hasAiImage
import com.dorderio.app.utilities.hasAiWrite
import com.dorderio.app.utilities.hasAnimation
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.hasBackgroundRemover
import com.dorderio.app.utilities.hasConverter
import com.dorderio.app.utilities.hasMarketplace
import com.dorderio.app.utilities.hasPdfEditor
import com.dorderio.app.utilities.hasVideoEditor
import com.dorderio.app.utilities.isCustomizationTrial
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.offerCustomFormats
import com.dorderio.app.utilities.promoteFluer
import com.dorderio.app.widget.wormindicator.WormIndicator
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.util.isReady
import com.dorderio.core.util.launchJob
import com.dorderio.core.util.setHorizontalPadding
import com.dorderio.core.util.toolbarActivity
import com.dorderio.pdf.R
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BannerCarousel : PagerScreenFragment() {
    companion object {
        /**
         * Kept in the companion, so the last selected page is shared by every instance and lasts
         * as long as the process. firstPage reads it when an instance is created.
         */
        private var lastShownPage = 0
        private const val AUTO_PAGE_INTERVAL_MS = 10000L

        /** A banner's action was clicked (UpgradeCarouselClickListener): its page tracks it and acts. */
        @JvmStatic
        fun onViewClicked(view: View) {
            // Walks up from the clicked view to the fragment that owns it, so the view must sit
            // inside a BannerTour page.
            val page = FragmentManager.findFragment<BannerTour>(view)
            // The item is the key-cased screen name without its prefix, so "tour_banner_fluer" is
            // tracked as "fluer". A page with no screen is tracked as "unknown".
            Analytics.track(
                "Banner click",
                EventParams.of("item", page.screen?.name?.toKeyCase()?.removePrefix("tour_banner_") ?: "unknown")
            )

            page.onBannerClicked()
        }
    }

    override val screen = Screen.BANNER_CAROUSEL

    override val loadPagerAfterLayout: Boolean get() = true

    override var firstPage = lastShownPage

    override val indicatorLayoutId: Int
        get() = R.layout.item_indicator_upgrade_carousel

    override val layoutId: Int get() = R.layout.fragment_banner_carousel

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)

        // The 16dp side padding, combined with clipToPadding turned off, lets neighbouring pages
        // show at the edges.
        viewPager.setHorizontalPadding(dpToPxInt(16))
        viewPager.pageMargin = dpToPx(16).toInt()
        viewPager.clipToPadding = false

        requireView().findViewById<WormIndicator>(R.id.wormIndicator).run {
            setViewPager(viewPager)
        }
    }

    private var resumed = false

    private var job: Job? = null

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> refreshPager()
            "cmdSearchExpanded" -> switchCarousel(false)
            "cmdSearchCollapsed" -> switchCarousel(true)
        }
    }

    private fun switchCarousel(enable: Boolean) {
        // Returns early when the job is already in the requested state, so the frequent calls from
        // onOffsetChanged neither restart the timer nor stack jobs.
        if ((job != null) == enable)
            return

        job?.cancel()
        job = null

        // Auto paging starts only while resumed, with a ready view and outside a customization
        // trial.
        if (enable && resumed && isReady() && !isCustomizationTrial()) {
            // Uses the view lifecycle scope, so the loop also ends when the view is destroyed.
            job = viewLifecycleOwner.lifecycleScope.launchJob {
                while (true) {
                    delay(AUTO_PAGE_INTERVAL_MS)
                    next()
                }
            }
        }
    }

    override fun onPause() {
        // Cleared before super.onPause, so no enable request made during the pause can start a
        // job.
        resumed = false

        super.onPause()

        switchCarousel(false)
    }

    override fun onResume() {
        super.onResume()

        // Set after super.onResume and before enabling, so the resumed check in switchCarousel
        // passes.
        resumed = true

        switchCarousel(true)
    }

    override fun fillPager() {
        val trial = offerCustomFormats
        val pdfEditor = isPdfEditor
        val pdf = pdfEditor && !isPdfUnlocked()
        // Allowed when there is no micro app, or when the micro app supports animation.
        val animation = hasAnimation && trial && getMicroApp().let { it == null || it.supportsAnimation }

        when {
            // At most one of these is added, and the customization trial banner takes precedence
            // over the upgrade banner.
            isCustomizationTrial() -> {
                addPage(Screen.TOUR_BANNER_CUSTOMIZATION_TRIAL)
            }
            pdf -> {
                addPage(Screen.TOUR_BANNER_UPGRADE)
            }
        }

        if (promoteFluer) {
            addPage(Screen.TOUR_BANNER_FLUER)
        }

        if (pdfEditor && hasConverter()) {
            addPage(Screen.TOUR_BANNER_CONVERT)
        }

        if (hasAiImage) {
            addPage(Screen.TOUR_BANNER_AI_IMAGE)
        }

        // The animation banner comes early for non-PDF editors and late for PDF editors, and it is
        // added at most once.
        if (animation && !pdfEditor) {
            addPage(Screen.TOUR_BANNER_ANIMATION)
        }

        if (hasAiWrite) {
            addPage(Screen.TOUR_BANNER_AI_WRITE)
        }

        if (!pdfEditor && trial && hasBackgroundRemover()) {
            addPage(Screen.TOUR_BANNER_BACKGROUND_REMOVER)
        }

        if (!pdfEditor && TemplateCollection.AUTOMATED.isAvailable()) {
            addPage(Screen.TOUR_BANNER_AUTOMATION)
        }

        if (canInvite()) {
            addPage(Screen.TOUR_BANNER_SHARE)
        }

        if (pdf) {
            addPage(Screen.TOUR_BANNER_FONTS)
        }

        if (hasAnnotator) {
            addPage(Screen.TOUR_BANNER_ANNOTATION)
        }

        when {
            hasPdfEditor() -> {
                addPage(Screen.TOUR_BANNER_PDF_EDITOR)
            }
            hasMarketplace -> {
                addPage(Screen.TOUR_BANNER_IMAGES)
            }
        }

        if (animation && pdfEditor) {
            addPage(Screen.TOUR_BANNER_ANIMATION)
        }

        if (hasVideoEditor()) {
            addPage(Screen.TOUR_BANNER_VIDEO_EDITOR)
        }

        // No config yet: fetch it and refresh the pages once it arrives
        if (Dorderio.remoteConfig == null) {
            // Uses the fragment's scope rather than the view's, and pages are refreshed only when
            // the fetch returns a config.
            lifecycleScope.launch {
                if (Dorderio.configRepository.fetchConfig().first != null)
                    refreshPager()
            }
        }
    }

    override val isMainScreen: Boolean get() = false

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // Stored so the next instance opens on the same page.
        lastShownPage = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            // Cancelling leaves the job non-null, so later enable requests return early until a
            // disable clears it.
            ViewPager.SCROLL_STATE_DRAGGING -> {
                // Stop auto paging once the user drags the pager
                job?.cancel()
            }
        }
    }

    /**
     * A collapsed app bar stops auto paging and an expanded one resumes it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        toolbarActivity?.let { activity ->
            switchCarousel(!activity.isAppBarCollapsed())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the initial auto-paging state when the view is created, which requires a running
        // activity and an expanded app bar.
        toolbarActivity?.let { activity ->
            switchCarousel(activity.isRunning() && !activity.isAppBarCollapsed())
        }
    }
}
