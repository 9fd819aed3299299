/*
 * Creates a design folder in the active company from a user-entered name and keeps the cached
 * folder list and the pager in step with the result. Invoking it with a name either rejects an
 * empty name at once or builds a JSON body and sends it through FirestarterK. The loading
 * indicator is shown before the request and hidden in the callback whatever the outcome. A parsed
 * folder is appended to the cached list for its parent and announced with an update event;
 * otherwise an error is shown.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.putCache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.fromJson
import com.dorderio.pdf.R
import org.json.JSONObject

class UserProjectsCreateFolder(private val folderId: Long, private val projects: UserProjects, private val dataKey: String) : (String) -> Int? {
    /**
     * A non-null result is the add_name string resource for an empty name. Null only means the
     * request was started, not that the folder was created.
     */
    override fun invoke(name: String): Int? =
        if (name.isNotEmpty()) {
            newJsonObject().put("name", name).apply {
                // A folderId of 0 stands for the top level, so no parent is sent. For example,
                // folderId 42 produces a body with "folder": 42.
                if (folderId != 0L)
                    put("folder", folderId)
            }.let { folders ->
                projects.loadingVisibility = View.VISIBLE

                FirestarterK<JSONObject>(
                        endpoint = "brand/companies/%s/designs-folders".format(getActiveCompanyIdBase()),
                        params = folders.toRequestBody(),
                        env = AppEnvironment.apiBaseUrl()
                ) {
                    // A null data field gives a null folder, which leads to the error branch
                    // below.
                    val folder = it.data?.fromJson<Folder>()

                        if (folder != null) {
                            // Cache key of the folder list the new folder belongs to
                            val folderKey = if (folderId != 0L) {
                                "Folder_${Screen.PROJECT_FOLDERS.name}_${getActiveCompanyIdBase()}_$folderId"
                            } else
                                "${Screen.PROJECT_FOLDERS.name}_${getActiveCompanyIdBase()}"

                            // Only a list that is already cached under this key is extended and
                            // stored again. If nothing is cached, no new entry is created.
                            Cache.folders[folderKey]?.apply { add(folder) }?.let {
                                putCache(folderKey, it)
                            }

                            Event(
                                "cmdUpdateProjectFolders",
                                pagerScreen = projects.hashCode(),
                                data = (folder.takeIf { dataKey == projects.currentDataKey() })
                            ).post()
                        } else
                            projects.showError()

                    // Runs on both the success and the error path.
                    projects.loadingVisibility = View.GONE
                }

                null
            }
        } else
            R.string.add_name
}
