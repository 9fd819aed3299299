/*
 * A suspend callback run after a template is loaded. It sends an event carrying the template,
 * refreshes the list, resolves any pending selection and hides the progress indicator.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Event
import com.dorderio.app.model.Template
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope

class RestrictedTemplateLoaded(private val template: Template, private val templates: Templates) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        Event("cmdRestrictedTemplateLoaded", template).send()
        templates.refreshItems()
        val id = templates.pendingTemplateId
        // A matching pending id selects the template with defaults at its list index. A pending id
        // for a different template is cleared and shows a generic error toast.
        if (id != null && template.id.equals(id)) {
            templates.pendingTemplateId = null
            templates.selectedTemplateId = template.id
            templates.selectWithDefaults(null, templates.items.indexOf(template), template)
            templates.hideProgress()
        } else if (templates.pendingTemplateId != null) {
            templates.pendingTemplateId = null
            templates.toast(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
            templates.hideProgress()
        } else {
            templates.hideProgress()
        }
    }
}
