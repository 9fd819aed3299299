/*
 * Chooses a URL and display size for a larger version of a media item and loads it into an
 * ImageViewer's image view. invoke picks the path and target size, then either loads at once or
 * first waits through pingUntilUploaded. loadImageIntoView resizes to a known size, or fetches the
 * bitmap once to measure one. ImageViewer::OnImageLoaded is the callback passed on to loadInto.
 */
package com.dorderio.app.fragments.create

import android.graphics.drawable.Drawable
import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.cutBefore
import com.dorderio.app.utilities.pingUntilUploaded
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.util.fetch
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.load
import com.dorderio.core.util.placeholder
import com.dorderio.core.util.resize

/** Loads the best available larger version of [item] into the viewer's image view. */
class LoadLargerVersion(
    private val item: MediaItem?,
    private val waitForUpload: Boolean,
    private val screenSize: Size,
    private val thumbSize: Size?
) : (ImageViewer, Boolean) -> Unit {

    companion object {
        fun loadImageIntoView(
            scaledSize: Size?,
            viewer: ImageViewer,
            path: String,
            success: Boolean,
            OnImageLoaded: (ImageViewer, Boolean) -> Unit,
            item: MediaItem?,
            screenSize: Size,
            thumbSize: Size?
        ) {
            // A zero or negative width or height counts as unknown and goes to the fetch branch.
            if (scaledSize != null && scaledSize.width > 0f && scaledSize.height > 0f) {
                // Without an activity the load is dropped and the callback never runs.
                val activity = viewer.activity ?: return
                val request = load(path)
                // After a successful earlier load, the current drawable stays on screen as the
                // placeholder; otherwise a placeholder of the target size is shown.
                val drawable: Drawable? = if (success) viewer.imi?.drawable else activity.placeholderDrawable(scaledSize)
                val creator = request
                    .placeholder(drawable, true)
                    .resize(scaledSize.width, scaledSize.height).centerCrop(Gravity.TOP or Gravity.START)
                viewer.imi?.let { creator.loadInto(it, viewer, OnImageLoaded) }
            } else {
                // Size unknown: fetch the bitmap first to work out the display size
                load(path).fetch(viewer) { bitmap ->
                    if (bitmap != null) {
                        // Runs only for a non-null bitmap; a null one loads nothing and calls no
                        // callback.
                        activity?.let { activity ->
                            val newSize = when {
                                // Paid items are sized by MediaVersion.scaledSize; others fit the
                                // bitmap's own dimensions into the screen.
                                item?.paid == true -> MediaItem.MediaVersion.scaledSize(bitmap, screenSize, item)
                                else -> Size(bitmap.width, bitmap.height).fitIn(screenSize)
                            }

                            val isLargeVersion = item?.getBestLargeVersion() != null
                            // The measured size is stored only when there is no large version and
                            // no thumbnail size.
                            if (!isLargeVersion && thumbSize == null)
                                setLargeSize(newSize)

                            val request = load(path)
                            val drawable: Drawable? = if (success) imi?.drawable else activity.placeholderDrawable(newSize)
                            val creator = request
                                .placeholder(drawable, true)
                                .resize(newSize.width, newSize.height).centerCrop(Gravity.TOP or Gravity.START)
                            imi?.let { creator.loadInto(it, this, OnImageLoaded) }
                        }
                    }
                }
            }
        }
    }

    override fun invoke(viewer: ImageViewer, success: Boolean) {
        var size = item?.getBestLargeVersion()
        // A null result here sends loading through the fetch branch.
        val scaledSize = size?.size?.fitIn(screenSize) ?: item?.thumbSize?.fitIn(screenSize)
        // If an earlier load failed and the item has a licenseId, the full item URL is used;
        // otherwise the URL is cut at /tab/, with argUrlString as the last fallback.
        val path = size?.url ?: when {
            !success && item?.licenseId != null -> item.url
            else -> item?.url?.cutBefore("/tab/")
        } ?: viewer.arguments?.getString("argUrlString")

        val onImageLoaded: (ImageViewer, Boolean) -> Unit = ImageViewer::OnImageLoaded

        when {
            // A missing or empty path reports failure at once.
            path.isNullOrEmpty() -> onImageLoaded(viewer, false)
            waitForUpload -> {
                // onReady does nothing; loading starts from block.
                pingUntilUploaded(
                    path,
                    viewer,
                    onReady = { },
                    block = { loadImageIntoView(scaledSize, viewer, path, success, onImageLoaded, item, screenSize, thumbSize) }
                )
            }
            else -> loadImageIntoView(scaledSize, viewer, path, success, onImageLoaded, item, screenSize, thumbSize)
        }
    }
}
