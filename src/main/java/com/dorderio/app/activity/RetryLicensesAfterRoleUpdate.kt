/*
 * Refreshes the user before the second licensing attempt, then switches to the main dispatcher so
 * that applyLicenseRetry and its progress updates run there. handleLicenseErrors calls it on the
 * background dispatcher.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.network.refreshUser
import com.dorderio.app.network.model.ApiException
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TemplateAutomationActivity.retryLicensesAfterRoleUpdate(
    joParams: JSONObject,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>,
    firstError: ApiException
) {
    refreshUser(this, "update roles")
    withContext(mainDispatcher()) {
        applyLicenseRetry(
            joParams,
            placeholdersWithDeferredLicensing,
            firstError
        )
    }
}
