package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dorderio.core.base.Page
import com.dorderio.pdf.R
import com.google.android.material.tabs.TabLayout
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ensureArguments

/**
 * A screen of tabbed pages where one page type may stand at several positions: each page's
 * fragment gets its arguments by position ([setupPageArguments]), and the host shows the selected
 * page's own title ([getTitleRes]).
 */
abstract class PagedScreenFragment : PagerScreenFragment() {

    override fun hasTabs() = true

    /** The first position of [page]. */
    fun getPositionOf(page: Page) = pageIndex(page)

    /** Fills [pageFragment]'s arguments, which it always has, for the page at [position]. */
    open fun setupPageArguments(position: Int, page: Page, pageFragment: ScreenFragment) { }

    override fun setupPage(position: Int, page: Page, f: ScreenFragment) {
        ensureArguments(f)
        setupPageArguments(position, page, f)
    }

    /** The title the host shows while the page at [position] is selected; 0 keeps the host's. */
    open fun getTitleRes(position: Int, screen: Page): Int = 0

    /** Tabs scroll once there are more pages than this; else they share the width. */
    open val scrollableTabsThreshold: Int get() = 0

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        (viewById(R.id.tl) as? TabLayout)?.tabMode = if (count > scrollableTabsThreshold) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
    }

    /** The search field over the pages and its clear button, where the screen's layout has them. */
    val searchField: EditText? get() = view?.findViewById(R.id.etSearch)
    val clearSearchView: View? get() = view?.findViewById(R.id.ivClearSearch)

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        getTitleRes(position, pages[position]).takeIf { it != 0 }?.let { activity?.setTitle(it) }
    }
}
