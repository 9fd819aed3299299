/*
 * Licenses a placeholder's media through the payment repository and writes the licensed item's URL
 * and thumbnail URL back onto the placeholder.
 */
package com.dorderio.app.activity

import com.dorderio.app.Dorderio
import com.dorderio.app.model.TemplatePlaceholder

suspend fun deferredPlaceholderLicense(
    placeholder: TemplatePlaceholder,
    activity: TemplateAutomationActivity
): Unit {
    // Placeholders with no media return without licensing.
    val productDescriptor = placeholder.media() ?: return
    val repository = Dorderio.paymentRepository

    val obtainedItem = repository.licenseMedia(productDescriptor, TemplateAutomationActivity.brandKitContext(activity))
        .first().toLicensedItem()

    placeholder.url = obtainedItem.getUrl()
    placeholder.thumbUrl = obtainedItem.getThumbUrl()
}
