/*
 * Deletes the given page's cached SVG file from a suspend context.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectPage

internal suspend fun deletePageFile(page: ProjectPage) {
    page.svgCache.delete()
}
