/*
 * Builds an image-picking Intent and passes it to the callback on uiContext. When the device has a
 * camera and hasPermission returns false for CAMERA, gallery intents are gathered and attached as
 * initial intents to a chooser built around the camera intent. Otherwise
 * ImageProvider.chooserIntent is used.
 */
package com.dorderio.core.util

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import com.dorderio.core.base.string
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.cameraAndGalleryTask(context: Context, titleId: Int, callback: (Intent) -> Unit) {
    val i = context.packageManager.takeIf {
        it.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && !hasPermission(context, Manifest.permission.CAMERA)
    }?.let {
        // Above Q, only the plain gallery intent is offered, without querying gallery activities.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            listOf(ImageProvider.galleryIntent())
        else {
            // At Q and below, each resolved activity gets its own explicit gallery intent, so the
            // chooser lists each one as a separate entry.
            val cameras = it.queryIntentActivities(ImageProvider.galleryIntent(), 0)
            mutableListOf<Intent>().apply {
                cameras.forEach { ri ->
                    val ai = ri.activityInfo
                    add(ImageProvider.galleryIntent().setComponent(ComponentName(ai.packageName, ai.name)).setPackage(ri.activityInfo.packageName))
                }
            }
        }
    }.orEmpty().let {
        // An empty list, from a failed takeIf check or no resolved activities, falls back to the
        // plain chooser.
        if (it.isNotEmpty())
            Intent.createChooser(ImageProvider.cameraIntent(), string(titleId)).putExtra(Intent.EXTRA_INITIAL_INTENTS, it.toTypedArray<Parcelable>())
        else
            ImageProvider.chooserIntent(titleId)
    }

    // The Intent is built in the calling coroutine, but the callback only runs on uiContext.
    withContext(uiContext) {
        callback(i)
    }
}
