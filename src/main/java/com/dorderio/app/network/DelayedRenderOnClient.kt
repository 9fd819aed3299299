package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.dorderio.app.model.PageSvgData
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Wait two seconds and, if the page SVGs have still not loaded, run the client render step
 * with zero progress so that the in-progress snackbar is shown.
 */
suspend fun delayedRenderOnClient(
    service: DownloadProjectService,
    requestId: String,
    loadedSvgs: Ref.BooleanRef,
    svgDataForPage: MutableMap<Long?, PageSvgData?>,
    pages: IntArray,
    fontSources: Ref.IntRef,
    waitingFonts: Ref.IntRef,
    imageUrlsToReplace: Ref.IntRef,
    waitingUrlReplacements: Ref.IntRef,
    inProgressSnackbarWasShown: Ref.BooleanRef,
    progressUpdated: BooleanArray,
    project: Project
) {
    // A two-second grace period, so renders whose SVGs load quickly never show the snackbar.
    delay(2000L)
    // The shared flag is read only after the delay, so a load that finishes meanwhile skips this
    // step.
    if (!loadedSvgs.element) {
        updateProgress(service, requestId, loadedSvgs, svgDataForPage, pages, fontSources, waitingFonts, imageUrlsToReplace, waitingUrlReplacements, inProgressSnackbarWasShown, progressUpdated, project, 0f, "show in-progress snackbar")
    }
}
