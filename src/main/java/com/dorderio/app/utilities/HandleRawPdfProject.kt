/*
 * Turns the result of building a project from a raw PDF into analytics, optional remembering and a
 * final hand-off to the caller's action. handleRawPdf builds the project on a background
 * dispatcher inside the activity's lifecycle scope, then passes the result to handleRawPdfProject;
 * the result is null on failure. That function reads the activity's progress indicator to decide
 * whether the action runs or the source file is deleted instead.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.deleteQuietly
import com.dorderio.core.util.withContextOrNull
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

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
            // The project is remembered only when it is not temporary and progress is still
            // showing.
            if (activity.isProgressShowing())
                withContext(backgroundDispatcher()) { rememberProject(activity, userPrefs, project) }
        }
    } else {
        // A null project means creation failed, so the file is deleted, progress is hidden and the
        // action is never called.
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

    // With dismissal, the action runs only if hideProgress returns true. Without it, progress is
    // left up and the action runs only while progress still shows. In either case, if the action
    // does not run, the file is deleted.
    if (dismissProgressWhenDone) {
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

/**
 * Opens the PDF [file] handed to the app as a raw PDF project (filed in [folderId]) and hands it on
 * through [handleRawPdfProject].
 */
fun ToolbarActivity.handleRawPdf(
    file: File,
    via: String,
    eventPrefix: String,
    originalPath: String?,
    folderId: Long?,
    dismissProgressWhenDone: Boolean,
    forceTemporaryProject: Boolean,
    action: (Project) -> Unit
) {
    lifecycleScope.launchSafely {
        val project = withContextOrNull(backgroundDispatcher()) {
            Project.createProject(file.path, userPreferences, file.name, file.path, originalPath, folderId)
        }
        handleRawPdfProject(project, eventPrefix, via, forceTemporaryProject, this@handleRawPdf, dismissProgressWhenDone, action, file, userPreferences)
    }
}
