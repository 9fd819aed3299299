/*
 * Does the same as CellMorePressInitListener, but receives the already extracted, possibly null
 * restrictions object instead of a whole response.
 */
package com.dorderio.app.activity.main

import android.view.View

import com.dorderio.app.model.ProjectItem
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import org.json.JSONObject

class CellMorePressRestrictionsListener(
    private val projects: Projects,
    private val project: ProjectItem,
    private val restrictions: JSONObject?
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        if (initialized)
            projects.showOptionsDialog(project, restrictions)
        else {
            projects.setProgressVisibility(View.GONE)
            projects.toast(R.string.we_could_not_process_your_request_at_this_time)
        }
    }
}
