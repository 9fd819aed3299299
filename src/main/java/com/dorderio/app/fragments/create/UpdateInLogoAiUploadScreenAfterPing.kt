/*
 * Suspending step that takes a filler and a flag. If the flag is set and the placeholder still
 * holds the captured URLs, those URLs are removed from the used set. The manual-update event is
 * sent either way.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplatePlaceholder

class UpdateInLogoAiUploadScreenAfterPing(
    private val item: TemplatePlaceholder,
    private val url: String?,
    private val thumbUrl: String?
): suspend (TemplatePlaceholderFiller, Boolean) -> Unit {

    override suspend fun invoke(filler: TemplatePlaceholderFiller, it: Boolean) {
        if (it && item.url == url && item.thumbUrl == thumbUrl) {
            // Release the URLs reserved for this placeholder.
            url?.let { u -> getUsedUrls(filler).remove(u) }
            thumbUrl?.let { u -> getUsedUrls(filler).remove(u) }
        }

        // A missing pager is sent as hash 0.
        val pagerHash = filler.pager?.hashCode() ?: 0
        Event("cmdAiLogoManualUpdate", null, pagerHash, null, item).send()
    }
}
