/*
 * Turns an activity result intent into a Video, registers it with the media scanner, then closes
 * the progress dialog and runs the callback on the UI thread. The intent is read as a capture
 * result when data is null, when it has the capture action, or when its data string is a prefix of
 * the provider's content URI; otherwise its URI is resolved. The callback runs only while the
 * dialog is still showing.
 */
package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import com.dorderio.core.util.VideoProvider.Companion.Video
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

suspend fun ActivityRef<Activity>.fetchVideoAction(
    data: Intent?,
    forceRealPath: Boolean,
    progressRef: WeakReference<Dialog>,
    action: Video?.() -> Unit
) {
    // Create video
    var permissionDenied = false
    var video: Video? = null

    try {
        if (
            data == null ||
            data.action == MediaStore.ACTION_VIDEO_CAPTURE ||
            data.dataString?.let { VideoProvider.contentUri.toString().startsWith(it) } == true
        ) {
            // If the activity is gone, returning here neither dismisses the dialog nor calls
            // action.
            val a = ref.get() ?: return

            video = VideoProvider.videoFromCapture(a, forceRealPath)
        } else if (data.data == null && !data.hasExtra(Intent.EXTRA_STREAM)) {
            // Without data or stream, only an intent without action is treated as a capture result
            if (data.action == null) {
                val a = ref.get() ?: return

                video = VideoProvider.videoFromCapture(a, forceRealPath)
            }
        } else {
            val uri = data.intentUri()!!
            val a = ref.get() ?: return

            video = VideoProvider.videoFromUri(uri, a, forceRealPath)

            if (video == null)
                // A null video with read permission missing counts as denied, which skips the
                // error report.
                permissionDenied = !hasPermission(ref.get() ?: return, MediaPermissions.Storage.readVideos)
        }

        if (video != null)
            ref.get()?.let { scanFile(it, video.path) }
        else if (!permissionDenied) {
            ErrorReporter.report(Exception(
                "Failed to create video from intent ${data.intentToString()}"
            ))
        }

        // Post result
        if (progressRef.get()?.isShowing == true)
            withUi {
                val p = progressRef.get()
                // Checked again on the UI thread because the dialog may have closed since the
                // first check.
                if (p?.isShowing == true) {
                    p.dismiss()

                    // On denial the dialog closes but action is never called, unlike failures,
                    // which pass null.
                    if (!permissionDenied)
                        video.action()
                }
            }
    } catch (t: Throwable) {
        if (t is CancellationException)
            // Rethrown so coroutine cancellation still propagates instead of being reported as a
            // failure.
            throw t

        ErrorReporter.warning(6, t)

        if (progressRef.get()?.isShowing == true)
            withUi {
                val p = progressRef.get()
                if (p?.isShowing == true) {
                    p.dismiss()
                    action(null)
                }
            }
    }
}
