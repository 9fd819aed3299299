/*
 * Parses the saved project, stores it on the activity, and caches its JSON under the company
 * design URL. It then updates the design id and the launch intent, reopens the design, and hides
 * page-order progress if a page was added. If parsing fails, it refetches the project instead, but
 * only when a project was already loaded.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.cacheSet
import com.dorderio.app.model.openDesign
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.isFreeAccount
import com.dorderio.app.model.Project
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.app.model.Event

internal class ProjectSavedHandler(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        obj?.let { editorProject ->
            runCatching { Project.fromJson(editorProject.toString()) }.getOrNull()?.let { project ->
                activity.project = project

                // textPageChange is read and then reset, so it affects only this save.
                val wasTextPageChange = activity.textPageChange
                activity.textPageChange = false

                // The edited flag is cleared only for a save that is not a text-page change while
                // the main page is shown.
                if (!wasTextPageChange && activity.displayingMainPage)
                    activity.designEdited = false

                cacheSet(AppEnvironment.serverUrl + "brand/companies/${getActiveCompanyIdBase()}/designs/${project.id}", editorProject)

                activity.designId = project.designId()
                activity.intent?.putExtra("argProject", project.toJson())
                activity.refreshProjectState()

                openDesign(activity, project, activity.designId, true, !isFreeAccount)

                if (pageAdded.element)
                    Event("cmdHidePageOrderProgress").send(0L)
            } ?: run {
                if (activity.project != null)
                    activity.refetchProject(true, HidePageOrderProgressIfAdded(pageAdded))
            }
        }
    }
}
