/*
 * Applies the result of a background-removal request to a sticker in the editor. On success it
 * deep-copies the media of the sticker that still has both ids by serializing it to JSON and back.
 * It then repoints the copy at the returned url and passes it to the activity to replace that
 * sticker. With no copy it shows a toast and may restore the recorded action, and in every case it
 * drops the sticker id from the pending set.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.Media
import com.dorderio.core.util.showToast
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.base.gson
import com.dorderio.core.base.plainGson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

class BackgroundRemovedCallback(
    private val mediaId: String,
    private val url: String,
    private val selectedSticker: Sticker,
    private val actionPosition: Int,
    private val item: ElementAction,
    private val stickerId: String
) {
    /**
     * When success is false the lookup is skipped, so media stays null and only the else branch
     * below runs.
     */
    suspend fun invokeWithResult(activity: StickerViewEditorActivity, success: Boolean) {
        // Copy the media of the original sticker through a JSON round trip
        val sticker =
            if (success) (activity.stickerView.stickers.firstOrNull { it.id() == stickerId && (it as? DrawableSticker)?.media?.mediaId == mediaId } as? DrawableSticker)?.media else null
        val media = sticker?.let {
            it.toJson()?.let {
                val type = object : TypeToken<Media>() {}.type
                try {
                    gson.fromJson<Media>(it, type)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine still stops; every other error is
                    // either retried or reported as null below.
                    throw e
                } catch (e: Throwable) {
                    val msg = e.message

                    if (e is JsonSyntaxException && msg != null && msg.contains("duplicate key")) {
                        ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            // Fallback for the duplicate-key error: decode into a generic
                            // structure, serialize it again and decode that as Media with
                            // plainGson; any failure here is reported and yields null.
                            gson.fromJson(it, object : TypeToken<Any>() {})?.let { parsed ->
                                parsed.toJson()?.let { json -> plainGson.fromJson<Media>(json, type) }
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ErrorReporter.report(Exception("$type cannot be deserialized from $it", e))

                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("$type cannot be deserialized from $it", e))

                        null
                    }
                }
            }
        }

        if (media != null) {
            // Licence data is reset to that of a fresh online-url Media before the fields below
            // point the copy at the new url.
            media.copyLicenseDataFrom(Media(Media.typeOnlineUrl))
            // The suffix keeps the new id apart from the source, e.g. "abc" becomes
            // "abc_removed_background".
            media.mediaId = mediaId.plus("_removed_background")
            media.assetId = null
            media.fileUrl = null
            media.thumbUrl = url
            media.url = url
            media.type = Media.typeOnlineUrl
            media.backgroundRemoved = true
            val s = (selectedSticker as DrawableSticker).type
            // The sticker to replace is looked up by id again at this point, so it is null if the
            // sticker is no longer in the view.
            activity.updateStickerMedia(
                media, s, replaceSticker = (activity.stickerView.stickers.firstOrNull { it.id() == stickerId } as? DrawableSticker)
            )
        } else {
            if (!success)
                activity.showToast(R.string.failed_to_load_image)
            // The recorded action is re-added only if the user still has the original sticker
            // selected.
            if (activity.stickerView.currentSticker == selectedSticker)
                activity.add(actionPosition, item)
        }
        // isBusy is recomputed only when this id was still pending, so it turns false once the
        // last pending sticker finishes.
        if (activity.pendingStickerIds.remove(stickerId)) {
            activity.isBusy = activity.pendingStickerIds.isNotEmpty()
        }
    }
}
