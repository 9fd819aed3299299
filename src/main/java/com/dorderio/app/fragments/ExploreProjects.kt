/*
 * Loads pages of explore projects from one fixed endpoint and passes the JSON results to the
 * Projects base class. fetchItems captures the current data key and pagination object before the
 * request. The completion only runs while the screen is alive. It compares the captured key with
 * the current one, so a stale response cannot show an empty view or an error.
 */
package com.dorderio.app.fragments

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.Project
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.toProject
import com.dorderio.core.util.isAlive
import org.json.JSONObject

class ExploreProjects : Projects() {

    override val screen = Screen.EXPLORE_PROJECTS

    private var typeOfProjectsToLoad = "explore/loadmore/modified/"

    override fun fetchItems(refresh: Boolean) {
        // Captured before the asynchronous call so the completion can tell whether the data key
        // changed while the request was running.
        val dataKey = currentDataKey()
        val pagination = paginationData()

        FirestarterK(
            lifecycleScope,
            endpoint = typeOfProjectsToLoad,
            params = requestParams(refresh).build(),
            completion = { response: ApiResponse<JSONObject> ->
                if (isAlive()) {
                    val joResponse = response.result
                    // optInt returns 0 when "morepages" is missing, so only a nonzero value counts
                    // as another page.
                    if (joResponse != null && joResponse.optInt("morepages") != 0) {
                        val rawContent = joResponse.getJSONObject("content").getJSONArray("lstscbook")
                        // On refresh the page becomes 0 and then 1; without refresh, page 3
                        // becomes 4.
                        if (refresh)
                            pagination.page = 0
                        pagination.page = pagination.page + 1
                        pagination.hasMore = true
                        if (rawContent.length() > 0) {
                            handleProjectIds(refresh, dataKey, rawContent)
                        } else if (isEmpty() && dataKey == currentDataKey()) {
                            showEmptyView()
                        }
                    } else if (joResponse != null && joResponse.has("content")) {
                        // The response had content but no more pages, so paging stops and no items
                        // are added.
                        pagination.hasMore = false
                    } else if (dataKey == currentDataKey()) {
                        // Reached when there is no result or no content.
                        if (isEmpty())
                            showEmptyView()

                        if (isVisibleToUser) {
                            showError()
                        }
                    }

                    // Called on every branch once the screen is alive.
                    finishRefresh()
                }
            }
        )
    }

    /**
     * dataKey is unused; conversion depends only on the JSON object.
     */
    override fun parseProject(dataKey: String, joProject: JSONObject): Project? {
        return joProject.toProject()
    }
}
