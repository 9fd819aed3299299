/*
 * Maps a page index to that page's id, giving null for an out-of-range index.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project

internal class PageIdLookup(val project: Project) : (Int) -> Long? {
    fun pageIdAt(index: Int) = project.pages.getOrNull(index)?.id

    override fun invoke(index: Int) = pageIdAt(index)
}
