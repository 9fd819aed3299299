/*
 * An image-based asset step that opens the photo picker for the active placeholder and follows the
 * resulting selection and upload through events. Events for picked media, upload progress,
 * finished upload and cancel are handled only when their picking flow and payload match this
 * step's mediaPickingFlow and brandKitContext. Picked media that can be uploaded goes to
 * EditorUploader, whose events drive the progress bar. Media that cannot be uploaded is announced
 * directly as uploaded, so both paths end in onPhotoUploaded.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.core.base.runOnUiDelayed
import com.dorderio.core.util.newIntentForClass

abstract class PlaceholderImageAssetSetup<T : BrandKitItem>(
    enabledKeys: List<String>? = null,
    vararg keys: Pair<String, Int>
) : PlaceholderAssetSetup<T>(enabledKeys, *keys) {
    /**
     * Sent to the picker by name, and compared with each event's flow to filter events.
     */
    protected abstract val mediaPickingFlow: MediaPickingFlow

    override fun ViewGroup.launchPhotoPicker(key: String, currentValue: T?) {
        // The context goes as its ordinal and the current item as its identifier, which is null
        // when the placeholder has no value yet.
        val pairs = arrayOf<Pair<String, Any?>>(
            Pair("argMediaPickingFlow", mediaPickingFlow.name),
            Pair("argBrandKitContext", brandKitContext.ordinal),
            Pair("item", currentValue?.identifier)
        )
        // With no activity attached, no picker is started.
        activity?.let { it.newIntentForClass(PhotoPickerActivity::class.java, *pairs) }?.let { startActivity(it) }
    }

    protected abstract fun onPhotoUploaded(photo: Media)

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdBrandKitElementSelected" -> {
                (event.payload as? BrandKitItem)?.let { brandKitItem ->
                    setPlaceholderValue(brandKitItem as T, activeKey)
                }
            }
            "cmdPhotoUploadProgressUpdate" -> if (event.mediaPickingFlow == mediaPickingFlow && event.payload == brandKitContext) {
                progressContainer?.visibility = View.VISIBLE
                val progress = event.number

                // Progress of 0 or below only shows the container. Example: 40 clears an
                // indeterminate bar and sets 40; 100 sets 100 and, 10 ms later, switches the bar
                // to indeterminate.
                if (progress > 0) {
                    if (progress == 100) {
                        runOnUiDelayed(10L) {
                            progressBar?.isIndeterminate = true
                        }
                    } else if (progressBar?.isIndeterminate == true) {
                        progressBar?.isIndeterminate = false
                    }

                    progressBar?.progress = progress
                }
            }
            "cmdPhotoUploaded" -> if (event.mediaPickingFlow == mediaPickingFlow && event.payload == brandKitContext) {
                progressContainer?.visibility = View.GONE
                // Hides the progress before handing the media to the subclass.
                onPhotoUploaded(event.media!!)
            }
            "cmdMediaSelected" -> if (event.mediaPickingFlow == mediaPickingFlow && event.payload == brandKitContext) {
                progressContainer?.visibility = View.VISIBLE
                progressBar?.isIndeterminate = true
                val media = event.media!!
                if (media.isUploadable) {
                    // If no activity is attached, the return leaves the whole handler with the
                    // progress bar still shown.
                    EditorUploader(
                        activity ?: return,
                        listOf(media),
                        EditorUploader.PhotoResizingLogic.Original,
                        null,
                        event.mediaPickingFlow!!,
                        brandKitContext
                    ).upload()
                } else {
                    // The URL is checked case-insensitively, so an address ending in .SVG is also
                    // marked svg.
                    if (media.url?.endsWith(".svg", ignoreCase = true) == true)
                        media.confirmedExtension = "svg"

                    // Re-sent with this step's flow and context, so it passes the filter of the
                    // cmdPhotoUploaded branch just as a finished upload does.
                    Event(
                        "cmdPhotoUploaded",
                        payload = brandKitContext,
                        media = media,
                        mediaPickingFlow = event.mediaPickingFlow
                    ).send()
                }
            }
            "cmdPhotoUploadCancelled" -> if (event.mediaPickingFlow == mediaPickingFlow && event.payload == brandKitContext) {
                // A cancel only hides the progress; the placeholder keeps its current value.
                progressContainer?.visibility = View.GONE
            }
            else -> {}
        }
    }
}
