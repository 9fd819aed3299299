/*
 * Handles the reply to a create-project request and keeps what is needed to repeat it. On success,
 * a premium template id is marked unlocked, the row is updated and the project is loaded. A
 * failure, unless the session has expired, is logged and then leads to support, a retry dialog or
 * a subscription check.
 */
package com.dorderio.app.fragments

import com.dorderio.pdf.R
import com.dorderio.app.model.Cache
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.checkSubscription
import com.dorderio.app.network.toEncodedHtml
import com.dorderio.app.utilities.loadProject
import com.dorderio.app.utilities.sessionExpired
import com.dorderio.core.base.string
import com.dorderio.core.util.alert
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.logException
import com.dorderio.core.util.showSafely
import com.dorderio.app.utilities.contactSupport
import org.json.JSONObject

class ProjectCreationResult(val templates: Templates, val premium: Boolean, val templateId: Int, val position: Int, val action: (String) -> Unit) {

    /**
     * On success, loads the new project and passes its id to the action; otherwise logs the failure and offers
     * support, a retry or a subscription check.
     */
    fun onResponse(q: ApiResponse<JSONObject>) {
        // Any other status, 200 included, or a null body takes the failure branch.
        if (q.status == 201 && q.result != null) {
            if (premium)
                Cache.unlockedTemplateIds.add(templateId)
            templates.updateItem(position)

            val projectId = q.result.getString("encoded_id")

            loadProject(templates.activity, projectId, ProjectDialogDismisser::onProjectLoaded)

            if (templates.isAlive())
                // The project loads regardless, but the action runs only while the screen is alive
                // and its toolbar activity is in the foreground.
                templates.toolbarActivity()?.takeIf { it.isInForeground() }?.let { action(projectId) }

            templates.hideProgress()
        } else if (!sessionExpired(templates.activity)) {
            // 599 is treated like 404 as a connection problem and logged with code 5; every other
            // failure is logged with code 6.
            val err404 = q.status == 599 || q.status == 404
            val reason = "create_project: ${q.status}"
            val code = if (err404) 5 else 6
            logException(code, Exception("Could not create project with template $templateId: ${q.status} - ${q.result.toString().toEncodedHtml()}"))

            when {
                // dialogShowing is set by a retry's server ping, so a second connection failure
                // goes to support instead of another dialog.
                err404 && templates.dialogShowing -> {
                    templates.activity?.contactSupport(reason, string(R.string.please_check_your_connection))
                    templates.hideProgress()
                }
                // Progress is hidden by configureDialog, not here.
                err404 -> templates.alert(R.string.please_check_your_internet_connection_and_try_again) {
                    ConnectionErrorDialog(this@ProjectCreationResult, reason).configureDialog(this)
                }.showSafely()
                else -> checkSubscription(templates.activity, SubscriptionCheck(this, reason)::onSubscriptionChecked)
            }
        }
    }
}
