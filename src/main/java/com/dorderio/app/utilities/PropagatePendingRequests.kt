package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Company
import com.dorderio.app.network.ws.PendingDesignWsPinger

suspend fun TemplateAutomation.updatePropagationRequests(company: Company, andSubscribe: Boolean, context: Context) {
    // We can't propagate what we don't know about
    if (company.automationSettings == null)
        return

    // Request ids are compared to section ids as strings, so the company id is converted the same
    // way.
    val activeCompanyId = company.id.toString()

    val sections = Dorderio.workspaceStore().getSections(activeCompanyId)
    val pendingRequests = ArrayList(TemplateAutomation.pendingRequests())

    // Update to new propagation; iterates over a snapshot because handled requests are removed from the list
    for (r in pendingRequests.toList().asSequence().filter { request -> sections.none { it.propagateTemplates && it.id.toString() == request.id } }) {
        // Drops propagation for any pending request whose id matches no propagating section of this company.
        TemplateAutomation.removePropagation(r.id)
        pendingRequests -= r
    }

    // Only sections flagged to propagate templates get a request, keyed by the section id as a
    // string.
    for (fc in sections.asSequence().filter { it.propagateTemplates }) {
        val r = AutomationRequest(
            fc.id.toString(),
            AutomationType.WORKSPACE,
            companyId = company.id,
            activeCompanyId = activeCompanyId,
            workspaceId = fc.id
        )

        TemplateAutomation.addRequest(r)
    }

    // Resubscribes only when the caller asks, after every request is updated.
    if (andSubscribe)
        PendingDesignWsPinger.resubscribeIfActive(context)
}
