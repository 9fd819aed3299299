/*
 * Inserts or replaces an AutomationRequest in TemplateAutomation's pending list, holding its mutex
 * across read, change and write so two calls through here cannot interleave and lose an edit.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationRequest
import kotlinx.coroutines.sync.withLock

suspend fun addOrUpdatePendingDesignRequest(updateRequest: AutomationRequest) {
    TemplateAutomation.mutex.withLock {
        val pendingRequests = TemplateAutomation.getPendingRequestsInternal().toMutableList()

        // With no id match, a request lacking designId or userId replaces the last "###TEMP###"
        // entry instead of being appended.
        val existingRequest = pendingRequests.find { it.id == updateRequest.id } ?:
            if (updateRequest.designId == null || updateRequest.userId == null)  // It might be this request before it had an ID
                pendingRequests.findLast { it.id == "###TEMP###" }
            else null

        // An existing entry's company wins over the active one.
        updateRequest.companyId = existingRequest?.companyId ?: getActiveCompanyIdInt()

        if (existingRequest != null)
            pendingRequests[pendingRequests.indexOf(existingRequest)] = updateRequest
        else
            pendingRequests += updateRequest

        TemplateAutomation.setPendingRequests(pendingRequests)
    }
}
