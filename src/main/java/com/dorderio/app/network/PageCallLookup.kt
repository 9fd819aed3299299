/*
 * Maps a page index to a GET request for pages whose id lacks SVG data, else null.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.dorderio.app.model.PageSvgData

internal class PageCallLookup(
    private val project: Project,
    private val svgDataForPage: Map<Long, PageSvgData>
    ) : (Int) -> Triple<String, MethodType, Nothing?>? {
    override fun invoke(i: Int): Triple<String, MethodType, Nothing?>? {
        val page = project.pages[i]

        return if (page.id !in svgDataForPage) {
            // Fills the path with the design id, then the page id; the Nothing? slot can only be
            // null.
            Triple(
                "business/projects/%1\$s/pages/%2\$s".format(project.designId(), page.id),
                MethodType.GET,
                null
            )
        } else {
            null
        }
    }
}
