/*
 * Handles the server reply after a project item is moved from the cached collection under dataKey
 * to the one under newDataKey. On code 200 it passes the item to updateInList on the source list,
 * inserts it into the target list if that is cached, shows a toast, updates the UserProjects
 * screen and broadcasts an update event. Any other code shows an error and hides progress.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.updateInList
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.toast
import org.json.JSONObject

class UserProjectsDrop(private val dataKey: String, private val item: ProjectItem, private val newDataKey: String, private val userProjects: UserProjects) {
    internal fun onResult(result: ApiResponse<JSONObject>) {
        if (result.code == 200) {
            Cache.projects[dataKey]?.updateInList(dataKey, item as Project)
            val newCollection = Cache.projects[newDataKey]
            if (newCollection != null) {
                // Dates compare as strings, and a missing one counts as empty, so an undated item
                // goes before the first dated project.
                val aboveIndex = newCollection.indexOfFirst { (it.updatedAt ?: "") > ((item as Project).updatedAt ?: "") }
                // The cached list holds projects; the dropped item is inserted as it was given
                @Suppress("UNCHECKED_CAST")
                val items = newCollection as MutableList<ProjectItem>
                if (aboveIndex > -1)
                    items.add(aboveIndex, item)
                else
                    items.add(item)
            }
            userProjects.toast(com.dorderio.pdf.R.string.finished)

            // If the source list is showing, the row is removed; if the target is showing, the
            // list is refreshed; otherwise only the progress is hidden.
            if (dataKey == userProjects.currentDataKey()) {
                userProjects.remove(item)
                userProjects.setProgressVisibility(View.GONE)
            } else if (newDataKey == userProjects.currentDataKey()) {
                userProjects.refreshAdapter()
                userProjects.onItemsChanged()
            } else
                userProjects.setProgressVisibility(View.GONE)

            Event("cmdUpdateProjects", userProjects.hashCode()).send()
        } else {
            userProjects.showError()

            userProjects.setProgressVisibility(View.GONE)
        }
    }
}
