/*
 * Routes an incoming video, image or GIF path to an existing video project that already holds it,
 * to a newly imported project, or to the add-to-video flow. Subclasses supply fromImage and
 * fromGif, which choose the storage permission and are passed on to the import and the redirects.
 * handleUri picks the branch. For VIEW or EDIT intents, or when no projects exist and the file is
 * not a sticker, it searches the projects off the main thread and opens a match, or imports the
 * file behind a progress dialog. Otherwise it hands the file to ADD_TO_VIDEO. Every path through
 * handleUri ends by finishing the activity.
 */
package com.dorderio.app

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.MediaPermissions
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.withContext

@Suppress("PropertyName")
abstract class VideoProjectRedirectActivity : FileHandlerActivity() {

    override val readStoragePermission: String get() = if (fromImage) MediaPermissions.Storage.readImages else MediaPermissions.Storage.readVideos
    override val layoutId: Int get() = R.layout.activity_container_no_toolbar

    @Suppress("PrivatePropertyName") abstract val fromImage: Boolean
    @Suppress("PrivatePropertyName") abstract val fromGif: Boolean

    /**
     * When true and no projects exist, the file goes to ADD_TO_VIDEO with createNew set, instead
     * of being imported.
     */
    open val asSticker = false

    fun handleUri(uri: Uri?, originalPath: String? = null): Unit = handleUri(
        uri?.toString()?.takeIf(String?::isHttpUrl) ?: uri?.path,
        originalPath = originalPath
    )

    fun handleUri(uri: String?, confirmedExtension: String? = null, originalPath: String? = null) {
        val allProjects = VideoProject.all()

        // Keys the original path by the local path, so it can be looked up later; http URLs are
        // not recorded.
        if (uri != null && originalPath != null && !uri.isHttpUrl)
            userPreferences.putNullableString("prefsKeyOriginalPathForPath_$uri", originalPath)

        if (uri == null) {
            toast(R.string.the_selected_file_seems_to_be_missing)
            finish()
        } else if (intent.action == Intent.ACTION_VIEW || intent.action == Intent.ACTION_EDIT || allProjects.isEmpty() && !asSticker) {
            launchCoroutine(lifecycleScope) {
                // The name used by the name-based searches comes from the last segment of
                // originalPath when given, else from uri.
                val fileName = originalPath?.substringAfterLast(File.separatorChar) ?: uri.substringAfterLast(File.separatorChar)
                var found: VideoPart? = null
                // Look for a project that already contains this file, remembering the matching part
                withContext(ioDispatcher) {
                    // Six searches are tried in order: project output file by full path, first
                    // part by path, any part by path, project file by name, first part by name,
                    // any part by name. found is set only by the part searches, so a project-file
                    // match opens with no initial part.
                    allProjects.find {
                        // Builds the project's own file under each known video extension and
                        // compares its URI path with uri.
                        Constants.VIDEO_EXTENSIONS.values.any { ext -> fileToUri(it.fileWithExtension(this@VideoProjectRedirectActivity, ext)).path == uri }
                    } ?: allProjects.find {
                        it.firstPart?.let { part -> part.path == uri || part.path == originalPath } == true
                    }?.apply {
                        found = firstPart
                    } ?: allProjects.find {
                        found = it.parts.find { part -> part.path == uri || part.path == originalPath }
                        found != null
                    } ?: allProjects.find {
                        it.file(this@VideoProjectRedirectActivity).name == fileName
                    } ?: allProjects.find {
                        it.firstPart?.let { part -> part.path?.substringAfterLast(File.separatorChar) == fileName } == true
                    }?.apply {
                        found = firstPart
                    } ?: allProjects.find {
                        found = it.parts.find { part -> part.path?.substringAfterLast(File.separatorChar) == fileName }
                        found != null
                    }
                }?.let {
                    // initialPart is the position of the matched part within videoParts, passed as
                    // a string.
                    RedirectTarget.OPEN_VIDEO.open(
                        this@VideoProjectRedirectActivity,
                        projectId = it.projectId,
                        initialPart = found?.let { part -> it.videoParts.indexOf(part).toString() },
                    ) {
                        finish()
                    }
                } ?: run {
                    // Becomes true once importFile calls onStart, so onDone knows a progress
                    // dialog was shown.
                    var heavyProcessing = false
                    VideoProject.importFile(
                        this@VideoProjectRedirectActivity,
                        uri,
                        fromImage,
                        fromGif,
                        onStart = { call ->
                            heavyProcessing = true

                            progressDialog?.setOnDismissListener(null)

                            dismissDialog()

                            showProgress(
                                R.string.this_may_take_a_while,
                                call?.run { R.string.downloading_file } ?: R.string.processing
                            )

                            progressDialog?.setOnDismissListener {
                                // If the user dismisses the dialog mid-import, this cancels the
                                // download or hides the progress, then finishes the activity.
                                heavyProcessing = false

                                if (call != null)
                                    call.cancel()
                                else
                                    DialogHelper.hideProgress()

                                finish()
                            }
                        },
                        onDone = done@{ project, ex ->
                            if (heavyProcessing)
                                // After the import ends, closing the dialog only finishes the
                                // activity, replacing the cancel handler.
                                progressDialog?.setOnDismissListener {
                                    finish()
                                }

                            if (project != null)
                                // Posted for every successful import, before and apart from any
                                // redirect.
                                Event("cmdAddVideoProject", project).post()

                            if (canShowDialogs) {
                                if (project != null) {
                                    RedirectTarget.OPEN_VIDEO.open(
                                        this@VideoProjectRedirectActivity,
                                        projectId = project.projectId,
                                    ) {
                                        finish()
                                    }
                                    // The redirect finishes the activity itself
                                    return@done
                                } else {
                                    // With no project, an IOException means the file is missing, a
                                    // null exception is treated as a cancelled request, and
                                    // anything else shows a generic error.
                                    when (ex) {
                                        is IOException ->
                                            toast(R.string.the_selected_file_seems_to_be_missing)

                                        null ->
                                            toast(R.string.request_cancelled)

                                        else ->
                                            showError()
                                    }
                                }
                            } else {
                                // When dialogs cannot be shown, the project is opened directly and
                                // the activity finishes just below.
                                project?.open(this@VideoProjectRedirectActivity)
                            }

                            finish()
                        }
                    )
                }
            }
        } else {
            // This branch runs only for sticker files or when projects exist, so createNew is true
            // only for a sticker with no projects.
            RedirectTarget.ADD_TO_VIDEO.launch(
                this,
                RedirectTarget.Args(
                    filePath = uri,
                    originalFileExt = confirmedExtension,
                    isImage = fromImage,
                    isGif = fromGif,
                    asSticker = asSticker,
                    createNew = allProjects.isEmpty()
                )
            ) {
                finish()
            }
        }
    }
}
