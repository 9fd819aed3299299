/*
 * Handles the moment one font has finished being prepared for a project download. It first reports
 * progress for the request, then, under the shared font mutex, records any failure and lowers the
 * count of fonts still pending. The counters and flags live in Ref holders, so these changes are
 * visible to whoever created the handler.
 */
package com.dorderio.app.network

import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.Project
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock

private class PreparedFontHandler(
    val format: Format?,
    val pages: IntArray,
    val service: DownloadProjectService,
    val url: String,
    val familyAndStyle: Pair<String, String>,
    val requestId: String,
    val loadedSvgs: Ref.BooleanRef,
    val svgDataForPage: Map<Long, PageSvgData>,
    val fontSources: Ref.IntRef,
    val waitingFonts: Ref.IntRef,
    val imageUrlsToReplace: Ref.IntRef,
    val waitingUrlReplacements: Ref.IntRef,
    val inProgressSnackbarWasShown: Ref.BooleanRef,
    val progressUpdated: BooleanArray,
    val project: Project,
    val fontError: Ref.BooleanRef
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(success: Boolean) {
        // Progress is reported before the pending count drops, passing 0f and a label that names
        // the family and style pair.
        updateProgress(
            service,
            requestId,
            loadedSvgs,
            svgDataForPage,
            pages,
            fontSources,
            waitingFonts,
            imageUrlsToReplace,
            waitingUrlReplacements,
            inProgressSnackbarWasShown,
            progressUpdated,
            project,
            0f,
            "prepared font $familyAndStyle"
        )

        // Taking fontMutex stops concurrent completions that share these Refs from losing a
        // decrement.
        DownloadProjectService.fontMutex.withLock {
            if (!success) {
                fontError.element = true
            }
            // A failed font still decrements, so with waitingFonts at 2, two completions of any
            // outcome bring it to 0.
            --waitingFonts.element
        }
    }
}
