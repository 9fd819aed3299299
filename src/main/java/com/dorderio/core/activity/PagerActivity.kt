/*
 * Turns an activity into a Pager. The activity keeps the pager's state as its own fields: pages,
 * titles, icons, screens and the selected page. Most Pager calls go straight to the interface's
 * default implementations. onCreatePager removes the tab layout's elevation when tabs exist, then
 * starts the pager using the first page from the launching intent. Resume, app bar offset and
 * shown events reach both the activity and the ScreenFragment instances held in screens, which are
 * keyed by page position.
 */
package com.dorderio.core.activity

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.base.Page
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.ScreenPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.R

/**
 * An Activity that has a tab layout if desired, a view pager (mandatory) and [Fragment]s added as needed.
 */
abstract class PagerActivity : ToolbarActivity(), Pager {

    @CallSuper
    override fun onCreatePager(savedInstanceState: Bundle?) {
        // tabLayout can be null, for example when the layout has no TabLayout with that id, so the
        // safe call skips the elevation change in that case.
        if (hasTabs()) tabLayout?.elevation = 0f

        initPager(savedInstanceState)
    }

    /**
     * If overriding, make sure to call this first. The default implementation is to call [Pager.saveState].
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This runs after the activity's own state is saved, and the pager writes into the same
        // Bundle.
        saveState(outState)
    }

    /**
     * Resumes both the Activity and the [Pager].
     */
    override fun onResume() {
        // Both ToolbarActivity and Pager declare onResume, so each one must be called explicitly.
        // Dropping either line would skip that side's resume logic.
        super<ToolbarActivity>.onResume()
        super<Pager>.onResume()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // Every ScreenFragment currently stored in screens gets the same offset, whether or not it
        // is on screen.
        screens.forEach { _, screen -> screen.onOffsetChanged(appBarLayout, verticalOffset) }
    }

    override fun onShown() {
        super.onShown()

        // The selected screen is told only when no currentFragment is showing. If no screen is
        // stored at selectedPage, nothing happens.
        if (currentFragment == null)
            screens[selectedPage]?.onShown()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout is recalculated after every configuration change, such as a rotation.
        updateLayout()
    }

    /**
     * Combines the Activity's back handling with the [Pager]'s, checking the Activity first.
     */
    override fun canGoBack() = super<ToolbarActivity>.canGoBack() || super<Pager>.canGoBack()

    // region Pager

    /**
     * The first page is always taken from the launching intent's "first_page" extra, -1 if absent.
     */
    final override fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int) =
        super<Pager>.initPager(savedInstanceState, intent.getIntExtra("first_page", -1))

    /**
     * This is true if the activity reports scrolling or the selected screen does. A missing screen
     * yields null, and the == true check turns that into false.
     */
    override val isScrolled: Boolean
        get() = super.isScrolled || screens[selectedPage]?.isScrolled == true

    final override var pagesLoaded = false
    final override var tabLayoutHasShadow = false

    /**
     * With tabs that are fixed, this gives activity_tab_pager_fixed. With tabs that are not fixed,
     * it gives activity_tab_pager. Without tabs, it gives activity_pager.
     */
    override val layoutId: Int
        get() = when {
            hasTabs() -> when {
                isTabLayoutFixed() -> R.layout.activity_tab_pager_fixed
                else -> R.layout.activity_tab_pager
            }
            else -> R.layout.activity_pager
        }

    final override val pagerActivity: ToolbarActivity
        get() = this

    /**
     * The lookup runs on first access, so it must come after the layout is inflated. The !! throws
     * if the layout has no view with id vp. NONE mode does no locking.
     */
    override val viewPager: ViewPager by lazy(LazyThreadSafetyMode.NONE) { findViewById<ViewPager>(R.id.vp)!! }

    /**
     * as? returns null instead of throwing when the view is missing or is not a TabLayout.
     */
    override val tabLayout: TabLayout? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tl) as? TabLayout }

    final override var fromSavedInstanceState = false

    override var firstPage = 0

    final override var selectedPage = 0

    /**
     * This is always null. pagerActivity returns the activity itself instead.
     */
    final override val pagerFragment: Fragment? = null

    final override var isDataSetChanging = false

    /**
     * Keys are page positions, and a missing key means no screen has been set for that page.
     */
    final override val screens = SparseArray<ScreenFragment>()

    final override val pages = mutableListOf<Page>()

    final override val titles = mutableListOf<String>()

    final override val icons = mutableListOf<Int>()

    final override val customTabLayouts = mutableListOf<Int>()

    final override val contentDescriptions = mutableListOf<String?>()

    final override fun getPage(position: Int): Page? = super<Pager>.getPage(position)

    final override fun addPage(
        page: Page,
        title: String,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<Pager>.addPage(page, title, iconId, layoutId, contentDescription, position)

    final override fun addPage(
        page: Page,
        titleId: Int,
        iconId: Int,
        layoutId: Int,
        contentDescription: String?,
        position: Int
    ) = super<Pager>.addPage(page, titleId, iconId, layoutId, contentDescription, position)

    override fun next() = super<Pager>.next()

    override fun previous() = super<Pager>.previous()

    override fun onPageReselected(position: Int) = super.onPageReselected(position)

    override fun onPageSelected(position: Int) = super.onPageSelected(position)


    /**
     * Scroll progress, scroll state changes and unselect events are ignored here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageUnselected(position: Int) {}


    final override fun removePage(page: Page) = super.removePage(page)

    override fun tryNavigate(navigate: Boolean) = super.tryNavigate(navigate)

    override fun refresh() = super.refresh()

    /**
     * A refresh request triggers refresh straight away, without any extra checks.
     */
    override fun onRefreshRequested() = refresh()


    override fun setupTab(position: Int, tab: View, view: View, customize: (Pager, View) -> Unit) =
        super.setupTab(position, tab, view, customize)
    // endregion

    // region PagerAdapter on a Pager

    override fun createAdapter(): PagerAdapter = ScreenPagerAdapter(this)

    override fun getCount() = super<Pager>.getCount()

    final override fun getPageIndex(page: Page) = super<Pager>.getPageIndex(page)
    // endregion

    override fun loadPages(callback: () -> Boolean) = super.loadPages(callback)

    override fun setScreen(page: Int, screen: ScreenFragment) = super.setScreen(page, screen)

}
