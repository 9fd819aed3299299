/*
 * Builds a view pager's screens from a Pager's pages, in its fragment's or activity's fragment
 * manager.
 */
package com.dorderio.core.fragment

import androidx.fragment.app.Fragment
import com.dorderio.core.base.Pager

/** Makes each page's screen (Page.create) and hands it to the pager. */
class ScreenPagerAdapter(private val pager: Pager) :
    FragmentPagerStateAdapter((pager.pagerFragment?.childFragmentManager ?: pager.pagerActivity.supportFragmentManager)) {
    /**
     * A null page at position throws; the new screen learns its position and is registered with
     * the Pager before being returned.
     */
    override fun getItem(position: Int): Fragment =
        pager.getPage(position)!!.create().also {
            it.position = position
            pager.setScreen(position, it)
        }

    override fun getCount() = pager.getCount()

    override fun getPageTitle(position: Int): CharSequence? = pager.titles.getOrNull(position)
}
