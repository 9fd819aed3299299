/*
 * Handles the API response that should carry an expected_output link; a null result or missing key
 * counts as no link. With a link, it polls it through pingForLinkThatIsGeneratingWithCompletion,
 * passing a sticker presence check as the ping and a background-removed callback as completion.
 * Without one, it shows a failure toast, restores the action and clears this sticker's pending
 * state.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.core.util.showToast
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.util.optNullableString
import com.dorderio.pdf.R
import org.json.JSONObject

class LoadExpectedOutput(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker,
    private val actionPosition: Int,
    private val item: ElementAction,
    private val stickerId: String,
    private val mediaId: String
) : suspend (ApiResponse<JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<JSONObject>) {
        val link = response.result?.optNullableString("expected_output")

        if (link != null) {
            pingForLinkThatIsGeneratingWithCompletion(
                link,
                activity,
                90,
                // The ping and completion are StickerPresenceCheck and BackgroundRemovedCallback (joined by name).
                StickerPresenceCheck(stickerId = stickerId, mediaId = mediaId)::invoke,
                BackgroundRemovedCallback(
                    mediaId = mediaId,
                    url = link,
                    selectedSticker = selectedSticker,
                    actionPosition = actionPosition,
                    item = item,
                    stickerId = stickerId
                )::invokeWithResult
            )
        } else {
            activity.showToast(R.string.failed_to_load_image)

            // Re-adding is skipped if another sticker has become current.
            if (activity.stickerView().currentSticker == selectedSticker)
                activity.add(actionPosition, item)

            // Busy state is recalculated only if this id was pending, so the editor stays busy
            // while other stickers are still waiting.
            if (activity.pendingStickerIds.remove(stickerId))
                activity.isBusy = activity.pendingStickerIds.isNotEmpty()
        }
    }
}
