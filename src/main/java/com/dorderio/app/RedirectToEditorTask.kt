/*
 * Resolves a design link by fetching the design's company. If that company differs from the active
 * one, it redirects to the company's domain, switches company, or offers to open the link
 * elsewhere. If the company matches, it loads the project and opens the editor, or shows an error
 * toast and finishes. A failed lookup offers the link elsewhere on a 404 and shows an error toast
 * otherwise.
 */
package com.dorderio.app

import android.net.Uri
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.getActiveCompanyIdInt
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.switchToCompany
import com.dorderio.core.util.optStringOrNull

class RedirectToEditorTask(
    private val projectId: String,
    private val activity: RedirectActivity,
    private val uri: Uri
) {
    suspend fun run() {
        Dorderio.repository.request(
            "brand/designs/%s".format(projectId),
            token = RequestSession.sessionId()
        ).let {
            val company = (it.data as? org.json.JSONObject)?.optJSONObject("company")
            val companyId = company?.optLong("id")
            val domain = company?.optStringOrNull("domain")

            // The company, its id and its domain must all be present; otherwise the response is
            // handled as a failed lookup.
            if (company != null && companyId != null && domain != null) {
                if (companyId != getActiveCompanyIdInt()) {
                    activity.progressDialog?.setOnDismissListener(null)

                    // Company id 1, or a domain among the cached companies, leads to a log-out
                    // redirect; otherwise in-app switching is used only when isDorderio is true
                    // and isMicroApp false.
                    if (companyId == 1L || Cache.companies.orEmpty().any { it.domain == domain })
                        if (activity.isAlive)
                            // Same link, opened on the company's own domain
                            RedirectTarget.LOG_OUT.open(
                                activity,
                                "${uri.scheme}://$domain.${uri.host}${uri.toString().substringAfter(uri.host!!)}",
                                onDone = { activity.finish() }
                            )
                        else
                            activity.finish()
                    else if (isDorderio && !isMicroApp) {
                        if (activity.isAlive) {
                            activity.switchToCompany(domain, activity::finish)
                        } else
                            activity.finish()
                    } else {
                        activity.showOpenElsewhere(uri.toString())
                    }

                    return
                }

                // The project is loaded only for the active company. The activity may die during
                // this suspend call, which is why it is checked below.
                val project = Dorderio.designRepository.getProject(projectId)

                if (!activity.isAlive)
                    return

                activity.progressDialog?.setOnDismissListener(null)

                activity.isAlive

                if (project != null)
                    RedirectTarget.OPEN_EDITOR.open(
                        activity,
                        project.id,
                        if (activity.intent.getBooleanExtra("argStartSession", false)) "argStartSession" else null,
                        project = project,
                        onWontOpen = FinishRedirectAction(activity)
                    )
                else {
                    activity.showErrorToast()
                    activity.finish()
                }
            } else {
                activity.progressDialog?.setOnDismissListener(null)

                // A 404 offers the link elsewhere whether or not the activity is alive. Other
                // failures show a toast only while the activity is alive, but always finish it.
                if (it.code == 404)
                    activity.showOpenElsewhere(uri.toString())
                else {
                    if (activity.isAlive)
                        activity.showErrorToast()
                    activity.finish()
                }
            }
        }
    }
}

/** Opens the design [projectId] that the link [uri] names in the editor. */
internal suspend fun RedirectActivity.openEditor(projectId: String, uri: Uri) = RedirectToEditorTask(projectId, this, uri).run()
