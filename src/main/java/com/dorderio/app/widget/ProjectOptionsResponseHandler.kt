/*
 * Finishes a project rename once the API replies, as an extension on ProjectOptions. Status 200
 * stores the title and refreshes the cached project, and any other status shows an error toast.
 * Both paths then update the progress view and the title field. Any pending action resumes
 * afterwards.
 */
package com.dorderio.app.widget

import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.updateCachedProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.instanceId
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

// Applies the new title on success, then runs the action that was waiting for the rename
internal fun ProjectOptions.handleResponse(response: ApiResponse<JSONObject>, title: String) {
    if (response.status == 200) {
        project.title = title
        updateCachedProject(project)

        toast(R.string.finished)
    } else {
        toastError()
    }

    progress?.let { applyVisibility(8, it) }
    // On failure project.title is unchanged, so the field goes back to the old title.
    titleText?.setText(project.title)

    pendingAction?.let { action ->
        if (action == Action.SETTINGS)
            newIntentForClass<ProjectSettingsActivity>("argProject" to project.toJsonString())?.let { startActivity(it) }
        else {
            Event("cmdExecuteAction", actionData?.toString(), instanceId().toInt(), payload = action).send()
        }

        dismiss()
    }

    // Clearing here keeps a later response from running the same action again.
    pendingAction = null
}
