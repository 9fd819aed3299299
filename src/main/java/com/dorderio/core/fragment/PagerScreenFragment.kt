package com.dorderio.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorderio.core.base.Page
import com.dorderio.core.base.boolResource
import com.dorderio.core.util.isReady
import com.dorderio.pdf.R
import com.google.android.material.tabs.TabLayout

/**
 * A screen whose pages are other screens in a ViewPager (R.id.vp), with tabs (R.id.tl) where
 * [hasTabs]. [addPages] (or [fillPager]) adds the pages; each page's fragment is made by its
 * Page.create and handed to [setupPage] before it is shown.
 */
abstract class PagerScreenFragment : ScreenFragment(), ViewPager.OnPageChangeListener {
    val pages = mutableListOf<Page>()
    private val titles = mutableListOf<String>()
    private val testKeys = mutableListOf<String?>()

    /** The fragments made so far, by page index. */
    val pageFragments = mutableMapOf<Int, ScreenFragment>()

    lateinit var viewPager: ViewPager
        private set

    /** The page shown first. */
    open var firstPage = 0

    /** The page shown now. */
    var currentPosition = 0
        private set

    /** How many pages on each side of the shown one stay created. */
    open var pageLimit = 1

    /** Sets the pager up once the view is laid out, not at once. */
    open val loadPagerAfterLayout: Boolean get() = false

    /** A layout shown as each tab, if not 0. */
    open val indicatorLayoutId: Int get() = 0

    private var toolbarElevated = true

    override val layoutId: Int get() = R.layout.activity_tab_pager

    override val activeScreen: ScreenFragment? get() = pageFragments[currentPosition]

    val count: Int get() = pages.size

    open fun hasTabs() = false

    /** Tabs fill the width (where there is room for all) instead of scrolling. */
    fun hasFixedTabs() = boolResource(R.bool.is_tablet)

    /** Adds the pages with [addPage]; [fillPager] by default. */
    open fun addPages() = fillPager()

    open fun fillPager() { }

    fun addPage(page: Page, titleId: Int = 0, testKey: String? = null) {
        pages.add(page)
        titles.add(if (titleId != 0) getString(titleId) else "")
        testKeys.add(testKey)
    }

    fun pageIndex(page: Page) = pages.indexOf(page)

    /** Called with each page's new fragment before it is added. */
    open fun setupPage(position: Int, page: Page, f: ScreenFragment) { }

    override fun onCreateView(savedInstanceState: Bundle?) = initializeView(savedInstanceState)

    open fun initializeView(savedInstanceState: Bundle?) {
        // Found before the pages load, so a subclass can set the pager up right after this call.
        rootView().findViewById<ViewPager?>(R.id.vp)?.let { viewPager = it }
        if (loadPagerAfterLayout)
            rootView().post { if (isReady()) setupPager(savedInstanceState) }
        else
            setupPager(savedInstanceState)
    }

    /** Finds the pager and tabs, adds the pages and shows the saved page or [firstPage]. */
    fun setupPager(savedInstanceState: Bundle?) {
        viewPager = rootView().findViewById(R.id.vp)
        viewPager.offscreenPageLimit = pageLimit.coerceAtLeast(1)
        viewPager.addOnPageChangeListener(this)
        currentPosition = savedInstanceState?.getInt("selected_page", firstPage) ?: firstPage
        loadPages()
    }

    private fun loadPages() {
        pages.clear(); titles.clear(); testKeys.clear(); pageFragments.clear()
        addPages()
        viewPager.adapter = Adapter()
        (viewById(R.id.tl) as TabLayout?)?.let { tabs ->
            tabs.visibility = if (hasTabs() || indicatorLayoutId != 0) View.VISIBLE else View.GONE
            tabs.setupWithViewPager(viewPager)
            for (i in 0 until tabs.tabCount) tabs.getTabAt(i)?.let { tab ->
                if (indicatorLayoutId != 0) tab.setCustomView(LayoutInflater.from(context).inflate(indicatorLayoutId, tabs, false))
                testKeys.getOrNull(i)?.let { tab.view.contentDescription = it }
            }
        }
        currentPosition = currentPosition.coerceIn(0, (count - 1).coerceAtLeast(0))
        viewPager.currentItem = currentPosition
    }

    /** Makes every page again, on the first page unless [keepPosition]. */
    fun reload(recreatePages: Boolean, keepPosition: Boolean) {
        if (!isReady() || !::viewPager.isInitialized) return
        if (!keepPosition) currentPosition = firstPage
        if (recreatePages) loadPages() else {
            viewPager.adapter?.notifyDataSetChanged()
            viewPager.currentItem = currentPosition
        }
    }

    /** Makes the pages again, or only refreshes them unless [recreate]. */
    fun notifyDataSetChanged(recreate: Boolean) = reload(recreate, true)

    fun refreshPager() = reload(true, true)

    fun selectPage(index: Int) {
        if (::viewPager.isInitialized && index in 0 until count) viewPager.currentItem = index
    }

    fun next() {
        if (count > 0) selectPage((viewPager.currentItem + 1) % count)
    }

    fun rootView(): View = requireView()

    open fun viewById(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() { }

    /** Shows the app bar raised or flat; true if that changed. */
    open fun setToolbarElevated(elevated: Boolean): Boolean {
        if (elevated == toolbarElevated) return false
        toolbarElevated = elevated
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        pageFragments[position]?.onShown()
    }

    override fun onPageScrollStateChanged(state: Int) { }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected_page", currentPosition)
    }

    private inner class Adapter : FragmentPagerStateAdapter(childFragmentManager) {
        override fun getItem(position: Int): Fragment = pages[position].create().also {
            it.position = position
            pageFragments[position] = it
            setupPage(position, pages[position], it)
        }

        override fun getCount() = pages.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
