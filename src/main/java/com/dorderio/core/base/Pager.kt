package com.dorderio.core.base

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * Screens shown as pages of a ViewPager, with optional tabs: [addPages] adds them (a Page each,
 * with a title or icon), [initPager] sets up the pager on [firstPage], and the page fragments
 * made by the adapter are kept in [screens] by position.
 */
interface Pager : ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener {
    val pagerActivity: ToolbarActivity
    val pagerFragment: Fragment?
    val viewPager: ViewPager
    val tabLayout: TabLayout?
    var pagesLoaded: Boolean
    var tabLayoutHasShadow: Boolean
    var fromSavedInstanceState: Boolean
    var firstPage: Int
    var selectedPage: Int
    var isDataSetChanging: Boolean
    val screens: SparseArray<ScreenFragment>
    val pages: MutableList<Page>
    val titles: MutableList<String>
    val icons: MutableList<Int>
    val customTabLayouts: MutableList<Int>
    val contentDescriptions: MutableList<String?>

    /** A screen shown over the pages, if any. */
    val currentFragment: ScreenFragment? get() = null

    val isScrolled: Boolean get() = false

    fun hasTabs(): Boolean = true

    /** The pager's own screen is shown now (a pager outside a fragment always is). */
    fun isActivePage(): Boolean = pagerFragment?.let { it.isResumed && it.userVisibleHint } ?: true
    fun isTabLayoutFixed(): Boolean = false

    /** Adds the pages (addPage); called by initPager. */
    fun addPages() { }

    fun createAdapter(): PagerAdapter

    fun onCreatePager(savedInstanceState: Bundle?)

    /** Adds the pages and shows the saved page, [passedFirstPage] (if >= 0) or [firstPage]. */
    fun initPager(savedInstanceState: Bundle?, passedFirstPage: Int = -1) {
        fromSavedInstanceState = savedInstanceState != null
        pages.clear(); titles.clear(); icons.clear(); customTabLayouts.clear(); contentDescriptions.clear()
        addPages()
        firstPage = savedInstanceState?.getInt("selected_page", -1)?.takeIf { it >= 0 }
            ?: passedFirstPage.takeIf { it >= 0 } ?: firstPage
        viewPager.adapter = createAdapter()
        viewPager.addOnPageChangeListener(this)
        tabLayout?.let { tabs ->
            tabs.setupWithViewPager(viewPager)
            if (isTabLayoutFixed()) tabs.tabMode = TabLayout.MODE_FIXED
            for (i in 0 until tabs.tabCount) tabs.getTabAt(i)?.let { tab ->
                icons.getOrNull(i)?.takeIf { it != 0 }?.let { tab.setIcon(it) }
                contentDescriptions.getOrNull(i)?.let { tab.contentDescription = it }
            }
        }
        selectedPage = firstPage.coerceIn(0, (getCount() - 1).coerceAtLeast(0))
        viewPager.currentItem = selectedPage
        pagesLoaded = true
    }

    fun addPage(page: Page, title: String, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) {
        val at = if (position in 0..pages.size) position else pages.size
        pages.add(at, page)
        titles.add(at, title)
        icons.add(at, iconId)
        customTabLayouts.add(at, layoutId)
        contentDescriptions.add(at, contentDescription)
        if (pagesLoaded) viewPager.adapter?.notifyDataSetChanged()
    }

    fun addPage(page: Page, titleId: Int, iconId: Int = 0, layoutId: Int = 0, contentDescription: String? = null, position: Int = -1) =
        addPage(page, if (titleId != 0) pagerActivity.getString(titleId) else "", iconId, layoutId, contentDescription, position)

    fun removePage(page: Page) {
        val index = getPageIndex(page).takeIf { it >= 0 } ?: return
        pages.removeAt(index); titles.removeAt(index); icons.removeAt(index)
        customTabLayouts.removeAt(index); contentDescriptions.removeAt(index)
        val kept = (0 until screens.size()).map { screens.keyAt(it) to screens.valueAt(it) }
        screens.clear()
        kept.forEach { (key, screen) -> if (key != index) screens.put(if (key > index) key - 1 else key, screen) }
        viewPager.adapter?.notifyDataSetChanged()
    }

    fun getPage(position: Int): Page? = pages.getOrNull(position)
    fun getCount(): Int = pages.size
    fun getPageIndex(page: Page): Int = pages.indexOf(page)

    fun setScreen(page: Int, screen: ScreenFragment) {
        screens.put(page, screen)
    }

    fun next() {
        if (viewPager.currentItem < getCount() - 1) viewPager.currentItem += 1
    }

    fun previous() {
        if (viewPager.currentItem > 0) viewPager.currentItem -= 1
    }

    override fun onPageSelected(position: Int) {
        val previous = selectedPage
        selectedPage = position
        if (previous != position) onPageUnselected(previous)
        screens[position]?.onShown()
    }

    fun onPageReselected(position: Int) { }
    fun onPageUnselected(position: Int)

    /** Back goes to the first page first: true if it [navigate]s (or would) there. */
    fun tryNavigate(navigate: Boolean): Boolean {
        if (!pagesLoaded || viewPager.currentItem == firstPage) return false
        if (navigate) viewPager.currentItem = firstPage
        return true
    }

    fun canGoBack(): Boolean = tryNavigate(false)

    fun refresh() {
        viewPager.adapter?.notifyDataSetChanged()
    }

    fun onRefreshRequested()

    /** Lets [customize] set up a tab's custom [view]. */
    fun setupTab(position: Int, tab: View, view: View, customize: (Pager, View) -> Unit) = customize(this, view)

    /** Runs [callback], which adds pages and tells whether they are complete. */
    fun loadPages(callback: () -> Boolean) {
        pagesLoaded = callback()
        if (pagesLoaded) viewPager.adapter?.notifyDataSetChanged()
    }

    fun saveState(outState: Bundle) = outState.putInt("selected_page", selectedPage)

    fun updateLayout() {
        tabLayout?.requestLayout()
    }

    fun onShown() { }

    fun onResume() {
        if (pagesLoaded) onShown()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) { }
}
