package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectPage

// True for page indices that are among the activity's pages
private class PageSequenceFilter(private val activity: OrderPrintActivity) : (Int, ProjectPage) -> Boolean {
    /**
     * Only the index is checked; the page is ignored.
     */
    override fun invoke(i: Int, page: ProjectPage) = i in activity.pages
}
