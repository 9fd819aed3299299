/*
 * Routes an action event either to starting new media or to acting on the currently selected item.
 * The payload is first tried as a VideoPart.Type: VIDEO and IMAGE open a picker activity, and
 * BLANK creates a video project and opens it for editing. Any other payload falls to the selected
 * item. For a Project it is matched against Action, and for a VideoProject against VideoAction.
 * Several Project actions run through withProjectReady, which passes the project to a callback
 * instead of acting on the item at once.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.remove
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openAppInStore
import com.dorderio.app.utilities.openFile
import com.dorderio.app.utilities.canUsePdfTools
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.util.ensureArguments
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withTarget

// Called by Projects.onEventMainThread for "cmdExecuteAction" (under the member's name it could not be called).
internal suspend fun Projects.executeAction(event: Event) {
    // The `as?` cast gives null for any payload that is not a VideoPart.Type, so Action and
    // VideoAction payloads reach the else branch.
    when (event.payload as? VideoPart.Type) {
        // With no attached activity no intent is built, and the second let skips startActivity.
        VideoPart.Type.VIDEO -> activity?.let {
            newIntentForClass(
                it,
                VideoPickerActivity::class.java,
                "argMediaPickingFlow" to "VIDEO",
                "argDisableOnlineOptions" to true,
                "argOfferSeparateGifOption" to true
            )
        }?.let { startActivity(it) }

        VideoPart.Type.IMAGE -> activity?.let {
            newIntentForClass(
                it,
                PhotoPickerActivity::class.java,
                "argMediaPickingFlow" to "IMAGE_FOR_VIDEO",
                "argOfferSeparateGifOption" to true
            )
        }?.let { startActivity(it) }

        // The new project is created with the activity as its context and registered through
        // addVideoProject before the editor opens it.
        VideoPart.Type.BLANK -> activity?.run {
            val project = VideoProject.create(this)
            addVideoProject(project, true)

            editVideo(project)
        }

        else -> {
            // If nothing is selected, the event is dropped without any feedback.
            val item = selectedItem ?: return

            when (item) {
                is Project -> when (event.payload) {
                    Action.EDIT, Action.IMPORT -> editProject(item)
                    Action.VIEW -> viewProject(item)
                    // From here on, actions wrapped in withProjectReady get the project through
                    // the callback, while EDIT, VIEW, DUPLICATE, TEAM_UP, DELETE, ARCHIVE and
                    // SETTINGS use the item directly.
                    Action.VIEW_ANNOTATE_SIGN -> withProjectReady(item) { openViewer(it) }
                    Action.DUPLICATE -> duplicateProject(item)
                    Action.SPLIT -> withProjectReady(item) { splitProject(it) }
                    Action.MERGE -> withProjectReady(item) { mergeProject(it) }
                    Action.ORDER_PRINT -> withProjectReady(item) { orderPrint(it) }
                    Action.PRINT -> withProjectReady(item) { printProject(it) }
                    Action.DOWNLOAD -> withProjectReady(item) { downloadProject(it) }
                    Action.SHARE -> withProjectReady(item) { shareProject(it) }
                    // EXPORT opens the raw PDF export dialog only when the project is a PDF and
                    // canUsePdfTools() holds; in every other case it goes through exportProject.
                    Action.EXPORT -> if (item.isPdf && canUsePdfTools()) {
                        toolbarActivity()?.run {
                            // The dialog targets this fragment's tag, and the project id travels
                            // in its arguments under "argProject".
                            val f = DialogScreen.EXPORT_RAW_PDF.create().withTarget(targetTag()).apply {
                                ensureArguments().putString("argProject", item.projectId())
                            }
                            showDialog(f)
                        }
                    } else withProjectReady(item) { exportProject(it) }
                    Action.CONVERT -> withProjectReady(item) { convertProject(it) }
                    Action.TEAM_UP -> teamUp(item)
                    // DELETE and ARCHIVE take the same removal call.
                    Action.DELETE, Action.ARCHIVE -> item.remove(toolbarActivity()!!)
                    Action.SETTINGS -> {
                        val project = item.projectId()
                        activity?.let {
                            newIntentForClass(
                                it,
                                ProjectSettingsActivity::class.java,
                                "argProject" to project
                            )
                        }?.let { startActivity(it) }
                    }
                    else -> Unit
                }
                is VideoProject -> when (event.payload) {
                    VideoAction.EDIT -> editVideo(item)
                    // An already exported video is shared directly; otherwise it is saved with
                    // true. Each `activity ?: return` ends the whole function when the fragment is
                    // detached.
                    VideoAction.SHARE ->
                        if (item.isExported(activity ?: return))
                            item.share(activity ?: return)
                        else
                            item.save(true)
                    VideoAction.SAVE -> item.save()
                    VideoAction.UPLOAD_TO_YOUTUBE ->
                        if (App.YOUTUBE.isInstalled(this))
                            item.save(true, youtube = true)
                        else
                            activity?.openAppInStore(App.YOUTUBE.packageName())
                    // The two asset uploads differ only in the BrandKitContext passed to save.
                    VideoAction.UPLOAD_TO_MY_ASSETS -> item.save(true, BrandKitContext.USER_ASSETS)
                    VideoAction.UPLOAD_TO_WORKSPACE_ASSETS -> item.save(true, BrandKitContext.COMPANY_ASSETS)
                    VideoAction.VIEW -> activity?.let { ctx ->
                        val videoFile = item.prepareFile(activity ?: return)
                        ctx.openFile(videoFile, forViewing = true)
                    }
                    VideoAction.DELETE -> item.delete(activity ?: return)
                    VideoAction.DUPLICATE -> duplicateVideo(item)
                    else -> Unit
                }
            }
        }
    }
}
