/*
 * Uploads videos and turns them into brand kit video assets. Without a brand kit context, the
 * intent is tagged as a video and passed to the base upload flow. With one, a local file is
 * checked for readability and length and then uploaded, while an http URL skips those steps. The
 * resulting link is then POSTed as a new asset, with a PATCH if the server's name or folder
 * differ. On completion the asset joins the cached folder list, an update event goes out, and
 * either a success notification or an editor selection follows.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import com.dorderio.app.RedirectActivity
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.resFormattedString
import com.dorderio.core.base.resString
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.fetch
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.picasso
import com.dorderio.pdf.R
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

class VideoUploadService : FileUploadService() {

    override val logUrl = false

    override fun handleIntent(intent: Intent) {
        // The extra carries a BrandKitContext ordinal; the default -1 (or any negative value)
        // gives null and sends the intent down the generic upload path.
        val context = intent.getIntExtra("argBrandKitContext", -1).takeIf { it > -1 }?.let { BrandKitContext.values()[it] }
        val useInEditorAfterUploadToBrandKit = intent.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false)
        // Defaults to 0 when absent; it is the key into the context's videosMap and becomes the
        // new asset's folderId.
        val collection = intent.getLongExtra("argFolderId", 0)

        if (context == null) {
            super.handleIntent(intent.putExtra("file_type", "video"))
        } else
            intent.getFile { fileUploaded: File? ->
                val itemUrl = intent.getStringExtra("item")?.takeIf { it.isHttpUrl() }

                // Prefers the resolved file's path, then the http URL; this value names the asset
                // and keys progress, failure and notification state.
                val folderPath = fileUploaded?.path ?: itemUrl ?: ""

                // A remote URL needs no reading or upload, so it is created with 0×0 dimensions;
                // in editor mode this makes completeUpload wait for the thumbnail to learn the
                // size.
                if (itemUrl != null)
                    uploadedEntry(
                        intent,
                        itemUrl,
                        folderPath,
                        videoWidth = 0,
                        videoHeight = 0,
                        context,
                        collection,
                        useInEditorAfterUploadToBrandKit
                    )
                else {
                    val name = File(folderPath).name

                    showProgress(folderPath, resFormattedString(R.string.trying_to_read_s, name))

                    // A null result is treated like all-zero metadata below.
                    VideoProvider.getVideoInfo(folderPath, scope) { videoFile ->
                        val videoLength = videoFile?.duration ?: 0L
                        val videoWidth = videoFile?.width ?: 0
                        val videoHeight = videoFile?.height ?: 0

                        // The file is rejected only when duration, width and height are all below
                        // 1; duration 0 with width 1920 still proceeds.
                        if (videoLength < 1 && videoWidth < 1 && videoHeight < 1)
                            showFailure(
                                null,
                                folderPath,
                                resString(R.string.unable_open_file)
                            )
                        else if (Constants.MAX_VIDEO_LENGTH_MS in 1 until videoLength)
                            // True only when the limit is at least 1 and below the length: with a
                            // 60000 ms limit, 60001 ms is rejected and 60000 ms passes; a limit of
                            // 0 disables the check.
                            showFailure(
                                null,
                                folderPath,
                                resFormattedString(
                                    R.string.videos_are_limited_to_no_longer_than_d_seconds,
                                    TimeUnit.MILLISECONDS.toSeconds(Constants.MAX_VIDEO_LENGTH_MS)
                                )
                            )
                        else if (fileUploaded != null)
                            // The callback receives the uploaded file's URL, which becomes the
                            // asset's source.
                            upload(intent, fileUploaded, "video", folderPath) { itemUrl ->
                                uploadedEntry(
                                    intent,
                                    itemUrl,
                                    folderPath,
                                    videoWidth,
                                    videoHeight,
                                    context,
                                    collection,
                                    useInEditorAfterUploadToBrandKit
                                )
                            }
                    }
                }
            }
    }

    /**
     * Builds the asset from the original path's file name, POSTs it to the context's video
     * endpoint and hands the result to completeUpload or to a failure message; the returned
     * request object is created here with its completion callback.
     */
    private fun uploadedEntry(
        intent: Intent,
        itemPath: String,
        originalItemPath: String,
        videoWidth: Int,
        videoHeight: Int,
        context: BrandKitContext,
        collection: Long,
        useInEditorAfterUploadToBrandKit: Boolean
    ): FirestarterK<JSONObject> {
        val item = BrandKitVideo().apply {
            name = File(originalItemPath).name
        }

        showProgress(originalItemPath, resFormattedString(R.string.uploading_s, item.name))

        // Null when this folder's videos are not cached in the context.
        val existing = context.videosMap[collection]

        val type: BrandKitAssetType = BrandKitAssetType.VIDEO

        // The path differs between company and personal brand kits.
        val endpoint = type.apiPath(context.isCompany)

        // New items go to the front of the cached folder, so they follow the current first index
        if (existing == null)
            // Otherwise the position is one above the cached first item's, e.g. first at 7 gives
            // 8, or 1 when the list is empty.
            item.isLocal = true
        else
            item.position = (existing.firstOrNull()?.position ?: 0) + 1

        item.folderId = collection
        item.source = itemPath

        Analytics.track("Add library ${type}")

        return FirestarterK<JSONObject>(
            scope,
            endpoint,
            item.toJson().toRequestBody()
        ) { createResult ->
            val itemJson = createResult.result
            // A null result is split into connection errors and other failures, the latter
            // offering a contact action.
            if (itemJson != null) {
                var createdItem = BrandKitVideo(itemJson)
                // Syncing the local copy means a follow-up PATCH sends the server's position and
                // isLocal false.
                item.isLocal = false
                item.position = createdItem.position

                // A mismatch triggers a PATCH to the new id with the intended fields; if that
                // PATCH returns nothing, the POST's item is still completed.
                if (createdItem.name == item.name && createdItem.folderId == collection)
                    completeUpload(originalItemPath, createdItem, videoWidth, videoHeight, existing, useInEditorAfterUploadToBrandKit, context)
                else {
                    // The created asset differs from what was sent, so patch it with the intended fields
                    FirestarterK<JSONObject>(
                        scope,
                        "$endpoint/${createdItem.id}",
                        item.toJson().toRequestBody(),
                        method = MethodType.PATCH
                    ) { fixResult ->
                        val fixedJson = fixResult.result
                        if (fixedJson != null)
                            createdItem = BrandKitVideo(fixedJson)
                        completeUpload(originalItemPath, createdItem, videoWidth, videoHeight, existing, useInEditorAfterUploadToBrandKit, context)
                    }
                }
            } else if (createResult.isConnectionError)
                showFailure(intent, originalItemPath, text = resString(R.string.please_check_your_connection))
            else
                showFailure(intent, originalItemPath, text = resString(R.string.could_not_access_your_brand_kit), action = FileAction.CONTACT)
        }
    }

    /**
     * Runs after creation succeeds, whether or not a PATCH was needed.
     */
    private fun completeUpload(
        originalItemPath: String,
        item: BrandKitVideo,
        videoWidth: Int,
        videoHeight: Int,
        existing: MutableList<BrandKitVideo>?,
        useInEditorAfterUploadToBrandKit: Boolean,
        context: BrandKitContext
    ) {
        item.isLocal = false

        // Dimensions are copied only when both are positive, so the 0×0 URL case keeps the
        // server's thumbSize.
        if (videoWidth > 0 && videoHeight > 0) {
            item.thumbSize.width = videoWidth.toFloat()
            item.thumbSize.height = videoHeight.toFloat()
        }

        // Inserted at index 0 to match the front-of-folder position assigned earlier; skipped when
        // the folder is not cached.
        existing?.add(0, item)

        if (!useInEditorAfterUploadToBrandKit) {
            // The request code comes from the path's notification id, so each upload gets its own
            // PendingIntent; the target activity receives the ADD_VIDEO ordinal and whether this
            // is the company kit as a string.
            val redirectIntent = PendingIntent.getActivity(
                this,
                NotificationService.notificationIdFor(originalItemPath),
                newIntentForClass<RedirectActivity>(
                    "index" to RedirectTarget.ADD_VIDEO.ordinal,
                    "item" to context.isCompany.toString()
                ),
                pendingIntentFlags()
            )
            showSuccessNotification(
                originalItemPath,
                resString(R.string.finished),
                pendingIntent = redirectIntent
            ) { notificationBuilder ->
                notificationBuilder.addAction(
                    R.drawable.ic_launch_24dp,
                    resFormattedString(R.string.go_to_s, "'${resString(if (context.isCompany) R.string.workspace_assets else R.string.my_assets)}'"),
                    redirectIntent
                )
            }
        } else if (videoWidth > 0 && videoHeight > 0)
            // Known dimensions allow selecting immediately without loading the thumbnail.
            selectItem(originalItemPath, item, context)
        else {
            // Wait for the thumbnail to become available to read the video's dimensions from it
            pingForLinkThatIsGeneratingWithCompletion(item.thumb, this) {
                // A failed load leaves thumbSize unchanged but still selects the item.
                picasso().load(item.thumb).fetch(this@VideoUploadService) { bitmap ->
                    if (bitmap != null) {
                        item.thumbSize.width = bitmap.width.toFloat()
                        item.thumbSize.height = bitmap.height.toFloat()
                    }

                    this@VideoUploadService.selectItem(originalItemPath, item, context)
                }
            }
        }

        val type: BrandKitAssetType = BrandKitAssetType.VIDEO

        // Sent in every branch, and before the asynchronous thumbnail path finishes selecting the
        // item.
        Event(
            "cmdBrandKitItemsUpdated",
            value = NotificationService.notificationIdFor(originalItemPath),
            info = type,
            success = true
        ).send()
    }

    private fun selectItem(
        originalItemPath: String,
        item: BrandKitVideo,
        context: BrandKitContext
    ) {
        // Marks the task for this path before broadcasting the selection to the editor flow.
        updateTask(originalItemPath, true)

        Event(
            "cmdBrandKitElementSelected",
            info = item,
            data = context,
            extra = MediaPickingFlow.EDITOR_VIDEO
        ).send()
    }

    /**
     * Heading shown on this service's progress events.
     */
    override val progressEventStatusHeading: String get() = resString(R.string.uploading)
}
