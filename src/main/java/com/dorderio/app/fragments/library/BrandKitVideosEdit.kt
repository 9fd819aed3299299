/*
 * Opens a brand kit video for editing. If user preferences hold a file path for this URL and an
 * existing video project uses that file, that project is reopened on the main dispatcher.
 * Otherwise the URL is imported into a new project behind a cancellable progress dialog. The
 * result becomes a brand kit video in the folder that was current at the start, or an error toast
 * is shown.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.getString
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

suspend fun BrandKitVideos.edit(url: String, vp: BrandKitVideo) {
    // An empty path means no download was recorded for this URL, so the search for an existing
    // project is skipped.
    val path = getUserPreferences().getString("prefsKeyPdfFilePathForUrl_$url")

    if (path.isNotEmpty()) {
        // A project whose own file or first part matches wins. Only then is any of its parts
        // checked. With no activity, the first search matches nothing.
        val allProjects = VideoProject.listAll()
        // Reuse a project that was already made from the same file
        (allProjects.firstOrNull { it.resolveFile(activity ?: return@firstOrNull false).path == path || it.parts().firstOrNull()?.filePath() == path }
            ?: allProjects.firstOrNull { project -> project.parts().any { it.filePath() == path } })?.let { videoProject ->
            withContext(mainDispatcher()) { openProject(videoProject, videoProject.id) }
            // Returns from edit itself, so no import starts.
            return
        }
    }

    // Read before the asynchronous import, so the new video goes to the folder current at call
    // time.
    val folderId = currentFolderId()
    // Held weakly so the completion callback skips its UI work once the screen is gone.
    val weakThis = WeakReference(this)

    weakThis.get()?.setProgressVisibility(0)
    // Stays true while the progress dialog is up. A user dismissal clears it so the completion
    // does not hide the dialog again.
    val heavyProcessing = Ref.BooleanRef().apply { element = true }

    VideoProject.importFromUrl(activity ?: return, url, project = vp.projectData, onCallSet = { call ->
        heavyProcessing.element = true

        showProgress(R.string.this_may_take_a_while, R.string.downloading_file)

        // Dismissing the progress dialog aborts the download
        pd?.setOnDismissListener {
            heavyProcessing.element = false

            // With no call to cancel, pending dialog work is cancelled instead.
            call?.cancel() ?: DialogHelper.cancelPending()
        }
    }) { project, error ->
        weakThis.get()?.run {
            if (heavyProcessing.element) {
                // The listener is detached first, so hiding the dialog here does not cancel a
                // finished import.
                pd?.setOnDismissListener(null)
                hideProgress()
            }
            setProgressVisibility(8)
            if (project != null) {
                createBrandKitVideo(project, folderId)
            } else {
                when (error) {
                    // No project and no error counts as a user cancellation.
                    null -> toast(R.string.request_cancelled)
                    is IOException -> toast(R.string.the_selected_file_seems_to_be_missing)
                    else -> showGenericError(activity)
                }
            }
        }
    }
}
