/*
 * Binds one media item to a picker cell. It first sizes the image view from the best thumbnail
 * version or the item's own size. It then loads either an SVG file on an IO coroutine or an image
 * from a remote or local URL. The URL is chosen once and kept in a shared box, and a local loader
 * may retry once. Callbacks that touch the view first check that the holder still shows the same
 * position, because cells are recycled while loads run.
 */
package com.dorderio.app.fragments.create

import android.view.Gravity
import android.view.View
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.app.utilities.placeholderFor
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.core.base.dp
import com.dorderio.core.util.fadeIn
import com.dorderio.core.util.fitToRecycler
import com.dorderio.core.util.ioDispatcher
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpDrawable
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.resizeTo
import com.dorderio.core.util.withPlaceholder
import java.io.File
import java.net.URL
import com.dorderio.app.fragments.library.screenSize
import kotlin.jvm.internal.Ref

/**
 * Invoked to bind; the item, holder and position stay fixed for that bind.
 */
internal class MediaPickerBindMedia(val item: Media, val picker: MediaPicker, val holder: MediaPicker.ViewHolder, val position: Int) : Function0<Unit> {
    override fun invoke() {
        val bestVersion = item.getBestThumbVersion(picker.thumbSize, true)
        // A fit size needs a thumbnail version or positive item dimensions; without either the
        // view height stays wrap content.
        val aspectFitSize = if (bestVersion != null || (item.size?.width ?: 0f) > 0 && (item.size?.height ?: 0f) > 0)
            // When there is no version, the item's size is used. The zero size fallback is never
            // reached, because the condition above requires one of them.
            picker.fitSize(bestVersion?.size ?: item.size ?: Size(0f, 0f), spacing = dp(4))
        else
            null

        holder.imageView.layoutParams.height = aspectFitSize?.height?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT
        // Relayout so the recycler applies the new height before the image arrives.
        picker.recyclerView().requestLayout()

        if (item.confirmedExtension == "svg")
            holder.launchCoroutine(context = ioDispatcher(), scope = holder.recycler()?.coroutineScope()) { loadSvgImage(item, position) }
        else {
            holder.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // A mutable box, so the fallback branch below can swap the URL and the recursive
            // loader sees the new value.
            val url = Ref.ObjectRef<String>()

            run {
                url.element =
                if (item.isOnlinePhoto())
                    // Online photos prefer the asset's download URL. If the smaller screen side
                    // exceeds 720 (e.g. 1080x1920), the mobile size folder is used, while 720x1280
                    // keeps the plain URL. With no download URL, the best version URL or the
                    // thumbnail URL is used.
                    item.asset?.downloadUrl?.let {
                        (if (screenSize().let { minOf(it.x, it.y) > 720 })
                            it.withSizeFolder("/mobile/")
                        else
                            it)
                    } ?: if (bestVersion != null) bestVersion.url else item.thumbUrl
                else
                    if (item.fileUrl?.startsWith("file:") == true)
                        // A value already in file: form is parsed through URL, which throws on a
                        // malformed value. A plain path becomes a file URI, and no path leaves the
                        // URL null.
                        URL(item.fileUrl).toString()
                    else if (item.fileUrl != null)
                        File(item.fileUrl!!).toURI().toURL().toString()
                    else
                        null
            }

            // pingOnFailure is true only on the first call, so each failure path retries at most
            // once.
            fun MediaPicker.ViewHolder.loadImage(bestVersion: Media.Version?, aspectFitSize: Size?, pingOnFailure: Boolean = true) {
                // With both a version and a fit size, the request is resized to it, cropped from
                // the top start and given a sized placeholder. Otherwise it is fitted to the
                // recycler with the same spacing.
                loadImage(url.element, imageView, target = this, modification = { rc ->
                    if (bestVersion != null && aspectFitSize != null) {
                        rc
                            .resizeTo(aspectFitSize.width, aspectFitSize.height)
                            .centerCrop(Gravity.TOP or Gravity.START)
                            .withPlaceholder(placeholderFor(itemView.context, aspectFitSize))
                    }
                    else
                        rc.fitToRecycler(this, spacing = dp(4))
                }) { success ->
                    if (success) {
                        // Leave the view alone if the holder was rebound to another position while
                        // loading.
                        if (position == currentPosition()) {
                            imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            imageView.requestLayout()
                            if (picker.shouldFadeIn())
                                imageView.fadeIn(recycler()?.coroutineScope())
                        }
                        val versions = item.versions
                        if (versions.isNullOrEmpty()) {
                            // Without versions, the item's size comes from the decoded drawable.
                            // It is also copied into a brand kit image or asset size when one
                            // exists.
                            item.size = Size(imageView.drawable.intrinsicWidth.toFloat(), imageView.drawable.intrinsicHeight.toFloat())

                            if (item.asset != null) {
                                ((item.asset as? BrandKitImage)?.size ?: (item.asset as? BrandKitAsset)?.size)?.run {
                                    width = item.size!!.width
                                    height = item.size!!.height
                                }
                            }
                        }
                    } else if (pingOnFailure && url.element != null && item.justCreated && position == currentPosition()) {
                        // A newly created file may not be available yet, so ping its link before loading it again
                        pingForLinkThatIsGeneratingWithCompletion(
                            url.element!!,
                            this,
                            if (item.asset?.getPreviewUrl(null) == null) 45 else 5,
                            { pingFailed(position) }
                        ) {
                            // Retry after the ping completes; the false flag prevents another
                            // ping.
                            loadImage(bestVersion, aspectFitSize, false)
                        }
                    } else if (pingOnFailure && item.asset?.getPreviewUrl(null) != null && position == currentPosition()) {
                        // Fall back to the best version URL or the item URL and retry once.
                        url.element = bestVersion?.url ?: item.url
                        loadImage(bestVersion, aspectFitSize, false)
                    } else if (position == currentPosition())
                        // A final failure on a still current cell clears the image view's tag.
                        imageView.setTag(null)
                }
            }

            holder.loadImage(bestVersion, aspectFitSize)
        }
    }

    /** Reads the SVG file off the main thread and shows it if the cell still shows [position]. */
    private suspend fun loadSvgImage(item: Media, position: Int) {
        // A null file URL returns before anything is loaded, leaving the cell unchanged.
        val drawable = Sharp.loadFile(File(item.fileUrl ?: return)).getSharpPicture().drawable
        withContext(Dispatchers.Main) {
            if (position == holder.currentPosition()) {
                SharpDrawable.prepareView(holder.imageView)
                holder.imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.imageView.setImageDrawable(drawable)
            }
        }
    }
}
