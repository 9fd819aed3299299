/*
 * Empties the request cache by passing null and returns an empty list.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationRequest

suspend fun clearCachedRequests(): List<AutomationRequest> {
    TemplateAutomation.cacheRequests(null)
    return emptyList()
}
