/*
 * Under the TemplateAutomation mutex, drops every pending request with the given id and saves the
 * rest. It returns true only if a dropped request is a workspace request or belongs to the active
 * company. The first such request also fills any null workspace, user or owner id on the message.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.AutomationType
import kotlinx.coroutines.sync.withLock

suspend fun removePendingDesignRequestLocked(idToRemove: String, message: AutomationMessage?): Boolean {
    TemplateAutomation.mutex.withLock {
        val requests = TemplateAutomation.getPendingRequests().toMutableList()
        val removed = requests.filter {
            it.id == idToRemove
        }
        return if (removed.isNotEmpty()) {
            requests.removeAll(removed)
            TemplateAutomation.setPendingRequests(requests)
            // The company id is read only if a removed request is not a workspace request.
            val activeCompanyId = lazy { getActiveCompanyIdInt() }
            val relevant = removed.firstOrNull { it.type == AutomationType.WORKSPACE || it.companyId == activeCompanyId.value }
            if (relevant != null && message != null) {
                // Only null fields are filled, so values already set on the message are kept.
                if (message.workspaceId == null)
                    message.workspaceId = relevant.workspaceId
                if (message.userId == null)
                    message.userId = relevant.userId
                if (message.ownerId == null)
                    message.ownerId = relevant.ownerId
            }
            relevant != null
        } else
            false
    }
}
