/*
 * Deletes a page's cached render files for every render size, evicts each from Picasso's cache,
 * then sends an update event for the page index.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Event
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.fileSuffix
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.picasso
import kotlinx.coroutines.withContext
import java.io.File

suspend fun updatePageRender(page: ProjectPage, coordinator: PspdfCoordinator, pageIndex: Int): Unit = page.run {
    // Drop the cached render of every size so the page gets rendered again
    RenderSize.values().forEach {
        // Each cache file path is the page url followed by that size's suffix.
        File(url + it.fileSuffix).let {
            it.delete()
            picasso().invalidate(it)
        }
    }

    // withContext sends the event on the main dispatcher, then resumes on the caller's dispatcher.
    withContext(mainDispatcher()) {
        Event("cmdUpdateProjectPage", number = pageIndex, project = coordinator.projectForPage()).send()
    }
}
