package com.dorderio.app.utilities

import kotlinx.coroutines.sync.withLock

/**
 * The lock covers only the read, and filtering runs after it is released.
 */
suspend fun getPendingRequests() = TemplateAutomation.mutex.withLock {
    TemplateAutomation.getPendingRequestsInternal()
}.filter { r ->
    // Requests without a design or user are kept regardless of company
    r.designId == null || r.userId == null || r.companyId == getActiveCompanyIdInt()
}
