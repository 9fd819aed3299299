/*
 * Pings the server for a page's image at the requested size and reports the result. A
 * cmdOnTheFlyJpegIsNowThere event, posted on the main thread and tagged with the page and project
 * ids, carries the outcome.
 */
package com.dorderio.app.model

import com.dorderio.core.util.ErrorReporter

suspend fun Project.Companion.pingAndNotifyForProjectPage(
    url: String,
    project: Project,
    page: ProjectPage,
    desiredSize: String,
    p: Int
) {
    // The url is marked in the ping cache before the ping starts, and this function never clears
    // that entry.
    pingCache()[url] = true
    val successOrNull = project.pingPage(page, desiredSize, url, p, 1)

    // A null result is only logged as a cancellation and posts no event. True and false each post
    // the event with the matching success flag.
    when (successOrNull) {
        null -> ErrorReporter.log("PING CANCELLATION FINISHED $url")
        true -> {
            ErrorReporter.log("IMAGE IS NOW READY AFTER PING $url")

            Event(
                "cmdOnTheFlyJpegIsNowThere",
                page.projectId,
                success = true,
                projectPageId = page.id
            ).postOnMainThread()
        }
        false -> {
            ErrorReporter.log("PING FAILED FOR $url")

            Event("cmdOnTheFlyJpegIsNowThere", page.projectId, success = false, projectPageId = page.id).postOnMainThread()
        }
    }
}
