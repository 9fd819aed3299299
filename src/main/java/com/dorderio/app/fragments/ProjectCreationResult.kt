package com.dorderio.app.fragments

import com.dorderio.pdf.R
import design.studio.app.model.Cache
import design.studio.app.network.Response
import design.studio.app.network.checkSubscription
import design.studio.app.network.toEncodedHtml
import design.studio.app.utilities.loadProject
import design.studio.app.utilities.sessionExpired
import design.studio.core.base.string
import design.studio.core.util.alert
import design.studio.core.util.isAlive
import design.studio.core.util.logException
import design.studio.core.util.showSafely
import helpdesk.app.extensions.contactSupport
import org.json.JSONObject

class ProjectCreationResult(val templates: Templates, val premium: Boolean, val templateId: Int, val position: Int, val action: (String) -> Unit) {

    /**
     * On success, loads the new project and passes its id to the action; otherwise logs the failure and offers
     * support, a retry or a subscription check.
     */
    fun onResponse(q: Response<JSONObject>) {
        // Only a 201 with a body counts as success; anything else takes the error path.
        if (q.status == 201 && q.result != null) {
            if (premium)
                // Recorded before the item is updated, so the updated item sees the unlock.
                Cache.unlockedTemplateIds.add(templateId)
            templates.updateItem(position)

            val projectId = q.result.getString("encoded_id")

            loadProject(templates.activity, projectId, ProjectDialogDismisser::onProjectLoaded)

            if (templates.isAlive())
                // The action only runs when the fragment is alive and its activity is in the
                // foreground; the project is loaded either way.
                templates.toolbarActivity()?.takeIf { it.isInForeground() }?.let { action(projectId) }

            templates.hideProgress()
        } else if (!sessionExpired(templates.activity)) {
            // Both 599 and 404 are treated as a connection problem rather than a server refusal.
            val err404 = q.status == 599 || q.status == 404
            val reason = "create_project: ${q.status}"
            val code = if (err404) 5 else 6
            logException(code, Exception("Could not create project with template $templateId: ${q.status} - ${q.result.toString().toEncodedHtml()}"))

            when {
                // After a retry has already reached both servers, a second failure goes to support
                // instead of offering another retry.
                err404 && templates.dialogShowing -> {
                    templates.activity?.contactSupport(reason, string(R.string.please_check_your_connection))
                    templates.hideProgress()
                }
                err404 -> templates.alert(R.string.please_check_your_internet_connection_and_try_again) {
                    ConnectionErrorDialog(this@ProjectCreationResult, reason).configureDialog(this)
                }.showSafely()
                else -> checkSubscription(templates.activity, SubscriptionCheck(this, reason)::onSubscriptionChecked)
            }
        }
    }
}
