/*
 * Turns an image shared into the app into a sticker overlay for a video project. handleFile first
 * asks ImageProvider for a local image and passes its URI straight on. Otherwise it copies the
 * intent's content into a new cache file while showing progress, then checks on a background
 * dispatcher whether the file parses as SVG before passing its path on tagged "svg". Errors show a
 * toast only while the activity is running.
 */
package com.dorderio.app

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.createCacheFile
import com.dorderio.app.utilities.toPictureOrNull
import com.dorderio.core.base.formatString
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.launchAsync
import com.dorderio.core.util.onActivity
import com.dorderio.core.util.setProgressMessageText
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.pixplicity.sharp.Sharp

class ImageOverlayRedirectActivity : VideoProjectRedirectActivity() {

    override val asSticker: Boolean = true
    override val fromGif: Boolean = false
    override val fromImage: Boolean = true

    override val permissionErrorId: Int
        get() = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_images

    override fun handleFile() {
        Analytics.track("Add image overlay to pdfFree project")
        ImageProvider.getLocalImageWithIntentOrThrow(intent, this, R.string.loading) { image ->
            if (image != null)
                // A readable local image goes straight to handleUri, with no copy into the cache.
                handleUri(image.uri)
            else {
                showProgress(R.string.loading)
                // Until a download starts, dismissing the progress dialog only closes the screen.
                progressDialog?.setOnDismissListener { finish() }
                val destination = createCacheFile()
                // createCacheFile may return null; then nothing is fetched and only the error
                // toast is shown.
                if (destination != null) {
                    fileFrom(
                        intent,
                        destination,
                        true,
                        onFileName = { name ->
                            progressDialog?.setProgressMessageText(formatString(R.string.fetching_file_s, name))
                        },
                        onDownloadStarted = { call ->
                            showProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                            // Dismissing the progress dialog cancels the download and closes the screen
                            progressDialog?.setOnDismissListener {
                                call.cancel()
                                finish()
                            }
                        },
                        onResult = { file, _ ->
                            if (file != null) {
                                // SVG parsing runs off the main thread and is launched in the
                                // activity's lifecycleScope.
                                launchAsync(dispatcher = backgroundDispatcher(), scope = lifecycleScope) {
                                    val sharp = Sharp.loadFile(file)
                                    // The file is treated as SVG only if Sharp can render it to a
                                    // Picture; otherwise the generic error toast is shown.
                                    if (sharp.toPictureOrNull() != null)
                                        onActivity { activity ->
                                            if (activity.isAlive)
                                                activity.handleUri(file.path, "svg")
                                        }
                                    else
                                        onActivity { activity ->
                                            if (activity.isRunning)
                                                activity.toast(R.string.we_could_not_process_your_request_at_this_time)
                                        }
                                }
                            } else if (isRunning)
                                toast(R.string.the_selected_file_seems_to_be_missing)
                        }
                    )
                } else if (isRunning)
                    toast(R.string.we_could_not_process_your_request_at_this_time)
            }
        }
    }
}
