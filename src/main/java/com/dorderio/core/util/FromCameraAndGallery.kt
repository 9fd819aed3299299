package com.dorderio.core.util

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import com.dorderio.core.base.resString
import kotlinx.coroutines.withContext

/**
 * Builds a chooser for picking a video from the gallery, offering video capture apps as well when a camera is
 * available, and passes it to [callback] on the main thread.
 *
 * @param titleId String resource for the chooser's prompt.
 */
suspend fun fromCameraAndGallery(context: Context, titleId: Int, callback: (Intent) -> Unit) {
    val captureIntents = if (
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
        !hasPermission(context, Manifest.permission.CAMERA)
    ) {
        // Above Q a single capture intent is offered. Otherwise there is one explicit intent per
        // activity that handles ACTION_VIDEO_CAPTURE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            listOf(VideoProvider.captureIntent())
        } else {
            val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

            // Each intent is pinned to one activity so it shows as its own chooser entry. No
            // matching activities gives an empty list.
            context.packageManager.queryIntentActivities(cameraIntent, 0).map {
                VideoProvider.captureIntent()
                    .setComponent(
                        ComponentName(
                            it.activityInfo.packageName,
                            it.activityInfo.name
                        )
                    )
                    .setPackage(it.activityInfo.packageName)
            }
        }
    } else
        emptyList()

    // Without capture intents, the plain gallery chooser is used.
    val chooserIntent = if (captureIntents.isNotEmpty())
        Intent.createChooser(VideoProvider.galleryIntent(), resString(titleId))
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents.toTypedArray<Parcelable>())
    else
        VideoProvider.galleryChooser(titleId)

    // callback always runs on the main dispatcher, whatever context the caller is in.
    withContext(mainDispatcher()) {
        callback(chooserIntent)
    }
}
