/*
 * Suspending check that reports whether the placeholder still carries the URL and thumbnail URL
 * captured at construction; the string argument is never read.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder

class UpdateInLogoAiUploadScreenUrlCheck(
    private val item: TemplatePlaceholder,
    private val url: String?,
    private val thumbUrl: String?
): suspend (TemplatePlaceholderFiller, String) -> Boolean {

    override suspend fun invoke(filler: TemplatePlaceholderFiller, it: String): Boolean =
        item.url == url && item.thumbUrl == thumbUrl
}
