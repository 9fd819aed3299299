/*
 * Callback for a finished placeholder request. It ignores the JSON response and marks the
 * placeholder's current URLs as used even when the request failed. On success it may pass the item
 * and its position to the filler for a refresh.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.model.TemplatePlaceholdersGroupType
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.hasAiLogo
import org.json.JSONObject

class OnPlaceholderResult(
    private val item: TemplatePlaceholder,
    private val event: Event,
    private val filler: TemplatePlaceholderFiller,
    private val position: Int
): (Boolean, ApiResponse<JSONObject>?) -> Unit {

    override fun invoke(success: Boolean, response: ApiResponse<JSONObject>?) {
        // Remember the placeholder's current URLs as used.
        item.url?.let { imageUrl -> getUsedUrls(filler).add(imageUrl) }
        item.thumbUrl?.let { thumbUrl -> getUsedUrls(filler).add(thumbUrl) }

        // Refresh only for logo-group placeholders when an AI logo exists and the flow is not
        // already the automated AI-logo flow.
        if (success && event.mediaPickingFlow != MediaPickingFlow.AUTOMATION_AI_LOGO && getGroupType(filler) == TemplatePlaceholdersGroupType.LOGO && hasAiLogo()) {
            filler.updateInLogoAiUploadScreenOrNotifyItemChanged(position, event.mediaPickingFlow, item)
        }
    }
}
