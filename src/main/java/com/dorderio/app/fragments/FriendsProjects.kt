/*
 * Loads the friends' projects feed page by page for the Projects base screen. fetchItems posts to
 * following/loadmore/ and, when the response has more pages, passes the scrapbook ids to
 * handleProjectIds and keeps the response's notification object. Pagination advances only on such
 * pages, and finishRefresh runs after every response.
 */
package com.dorderio.app.fragments

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.Project
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.toProject
import com.dorderio.pdf.R
import org.json.JSONObject

class FriendsProjects : Projects() {

    /**
     * Replaced by the notification object of each page that reports more pages.
     */
    private var joLoadedNotifsForProjects: JSONObject? = null

    override val emptyViewTextId = R.string.nothing_here_yet_invite_some_friends_and_their_activity_feed_will_appear_here
    override val screen = Screen.FRIENDS_PROJECTS

    override fun fetchItems(refresh: Boolean) {
        // Captured before the request so the callback can tell whether the list has since switched
        // to another key.
        val dataKey = this.dataKey
        val pagination = paginationData

        FirestarterK<JSONObject>(lifecycleScope, "following/loadmore/", requestParams(refresh).build(), completion = { result ->
            val data: JSONObject? = result.data

            if (data != null && data.optInt("morepages") != 0) {
                val jsonArray = data.getJSONObject("content")
                    .getJSONObject("notify_objects")
                    .getJSONArray("scrapbook_ids")

                joLoadedNotifsForProjects = data.getJSONObject("content")
                    .getJSONObject("notify_objects")
                    .getJSONObject("notification")

                // A refresh restarts counting, so page ends at 1; a load-more from page 2 moves it
                // to 3.
                if (refresh) pagination.page = 0

                pagination.page++
                pagination.hasMore = true

                handleProjectIds(refresh, dataKey, jsonArray)
            } else {
                // A response with content means the last page was reached; anything else is a failure
                if (data?.has("content") == true)
                    pagination.hasMore = false
                else if (dataKey == this.dataKey) {
                    if (isEmpty())
                        showEmptyView()

                    if (isVisibleToUser)
                        showErrorToast()
                }
            }

            finishRefresh()
        })
    }

    override fun parseProject(dataKey: String, joProject: JSONObject): Project? = joProject.toProject()

}
