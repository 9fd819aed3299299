package com.dorderio.core.activity

/** Base of the screens that open the app with the tour pages (the landing screen): a pager, without tabs, of the pages [addPages] adds. */
abstract class TourActivity : PagerActivity() {
    override fun hasTabs() = false
}
