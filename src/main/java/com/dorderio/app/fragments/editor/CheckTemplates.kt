/*
 * Sends "cmdRestrictedTemplateLoaded" with restrictedTemplateData only when restrictedTemplate is
 * non-null; otherwise it sends nothing.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Event

suspend fun PageOrder.checkTemplates() {
    if (restrictedTemplate != null)
        Event("cmdRestrictedTemplateLoaded", subId = restrictedTemplateData).send()
}
