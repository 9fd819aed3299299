/*
 * Deletes each render-size variant of every given page, named by the page URL plus a size suffix,
 * and invalidates Picasso's cache entry for each file.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.fileSuffix
import com.dorderio.core.util.picasso
import java.io.File

fun deleteRenderedPages(pages: List<ProjectPage>) {
    pages.forEach { projectPage ->
        RenderSize.values().forEach { renderSize ->
            File(projectPage.url + renderSize.fileSuffix).apply {
                delete()
                picasso().invalidate(this)
            }
        }
    }
}
