package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.deleteQuietly
import com.dorderio.core.util.withContextOrNull
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Deletes the raw file whenever the project is null or `action` is not run.
 */
suspend fun handleRawPdfProject(
    project: Project?,
    eventPrefix: String,
    via: String,
    forceTemporaryProject: Boolean,
    activity: ToolbarActivity,
    dismissProgressWhenDone: Boolean,
    action: (Project) -> Unit,
    file: File,
    userPrefs: SharedPreferences
) {
    if (project != null) {
        Analytics.track(
            "$eventPrefix PDF",
            mapOf(
                "via" to via,
                "pages" to project.pageCount().toString(),
                "size_mb" to (withContextOrNull(backgroundDispatcher()) { project.projectFileLength } ?: -1L).toString()
            )
        )

        if (!forceTemporaryProject) {
            // The project is remembered only while progress is still showing.
            if (activity.isProgressShowing())
                withContext(backgroundDispatcher()) { rememberProject(activity, userPrefs, project) }
        }
    } else {
        Analytics.track(
            "$eventPrefix PDF fail",
            mapOf(
                "via" to via,
                "error" to "fill_pages_failed"
            )
        )

        file.deleteQuietly()
        activity.hideProgress()
        return
    }

    delay(10L)

    if (dismissProgressWhenDone) {
        // Runs `action` only when `hideProgress` returns true.
        if (activity.hideProgress()) {
            action(project)
        } else {
            file.deleteQuietly()
        }
    } else {
        if (activity.isProgressShowing()) {
            action(project)
        } else {
            file.deleteQuietly()
        }
    }
}
