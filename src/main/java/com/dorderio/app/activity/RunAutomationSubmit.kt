/*
 * Submits the automation through the repository and branches on the status. Any status but 201
 * cancels this activity's notification and passes the response to applySubmitResult on the main
 * dispatcher. A 201 whose result holds an "id" marks the activity as submitting, queues a pending
 * AutomationRequest and subscribes the activity to PendingDesignWsPinger. Workspace runs also
 * write preferences, refresh the account when roles are stale and show the submitted state.
 */
package com.dorderio.app.activity

import android.app.NotificationManager
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.network.refreshAccount
import com.dorderio.app.network.submitAutomation
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.rolesUpToDate
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putLong
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.optStringOrNull
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal val TemplateAutomationActivity.runAutomationSubmit: suspend (
    joParams: JSONObject,
    notificationManager: NotificationManager,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) -> Unit
    get() = {
        joParams, notificationManager, placeholdersWithDeferredLicensing ->

        with(repository.submitAutomation(automationType, joParams, idWorkspace)) {
            // Only 201 counts as created; every other status, other 2xx codes included, takes the
            // failure path.
            if (status != 201) {
                TemplateAutomation.removePending("###TEMP###")

                // The notification id is the template, collection or workspace id chosen by the
                // activity's type, narrowed to Int for cancel.
                notificationManager.cancel(
                    when (this@runAutomationSubmit.type) {
                        AutomationType.TEMPLATE -> idTemplate
                        AutomationType.COLLECTION -> idCollection
                        AutomationType.WORKSPACE -> idWorkspace
                    }.toInt()
                )

                withContext(mainDispatcher()) {
                    applySubmitResult(this@with, joParams, placeholdersWithDeferredLicensing)
                }

                return@with
            }

            result?.run a@{
                // A result without an "id" string leaves the activity unchanged: nothing is marked
                // submitting, queued or subscribed.
                val automationId = optStringOrNull("id") ?: return@a
                isSubmitting = true
                this@runAutomationSubmit.automationId = automationId

                val request = AutomationRequest(automationId, automationType)
                if (automationType == AutomationType.WORKSPACE)
                    request.companyId = idWorkspace
                TemplateAutomation.addPending(request)

                PendingDesignWsPinger.subscribe(this@runAutomationSubmit)

                when (this@runAutomationSubmit.type) {
                    AutomationType.WORKSPACE -> {
                        // The workspace id is stored under a key built from the automation id,
                        // giving one entry per automation.
                        defaultPrefs().putLong("prefsKeyCompanyIdFor_$automationId", idWorkspace)
                        userPrefs.putBoolean("prefsKeyNew", false)
                        // Role freshness is read once, so the refresh and showSubmitted agree on
                        // whether roles reload.
                        val reloadRoles = !rolesUpToDate()

                        if (reloadRoles)
                            this@runAutomationSubmit.refreshAccount("update roles")

                        withContext(mainDispatcher()) {
                            showSubmitted(reloadRoles)
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }
