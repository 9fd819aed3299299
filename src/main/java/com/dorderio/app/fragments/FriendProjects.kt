/*
 * Shows one user's profile: their public designs plus a follow button. fetchItems loads
 * friends/profile/{userId}, which carries both the friendship state and the design list. Each
 * change (unfollow, follow back, revoke) posts user_id to its own path, and the state that comes
 * back is applied through onFriendship, the same way a profile load is.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.Button
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.Projects
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.isAlive
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * A user's profile (Screen.FRIEND_PROJECTS; argUserId): their public designs and a follow button, whose tap
 * (SetupProfileCheck) unfollows, offers to revoke a pending follow request or follows back, by the friendship state.
 */
class FriendProjects : Projects() {
    override val screen = Screen.FRIEND_PROJECTS

    override val layoutId: Int get() = R.layout.fragment_friend_projects

    /**
     * A missing argument gives 0, the same as getLong's own default.
     */
    val userId: Long get() = arguments?.getLong("argUserId") ?: 0L

    /** 0: none, 1: the user follows them, 2: a follow request is pending, 3: only they follow the user. */
    private var state = 0

    fun friendshipState() = state

    /**
     * Keyed per user, e.g. "FRIEND_PROJECTS_42", so different profiles never share one stored
     * list.
     */
    override fun currentDataKey() = "${screen.name}_$userId"

    override fun parseProject(dataKey: String, joProject: JSONObject): Project? = joProject.toProject()

    override fun fetchItems(refresh: Boolean) {
        FirestarterK<JSONObject>(lifecycleScope, "friends/profile/$userId") { response ->
            if (!isAlive()) return@FirestarterK
            val data = response.data
            if (data != null) {
                onFriendship(data)
                // A missing "projects" array is treated as empty.
                handleProjectIds(true, currentDataKey(), data.optJSONArray("projects") ?: JSONArray())
            } else
                showError()
            // Runs on success and on error alike, so the refresh indicator always stops.
            finishRefresh()
        }
    }

    suspend fun unfollow() = changeFriendship("friends/unfollow")

    suspend fun followBack() = changeFriendship("friends/follow")

    /**
     * Launches its own coroutine, unlike unfollow and followBack, which run in the caller's.
     */
    fun revokeFollowRequest() {
        lifecycleScope.launch { changeFriendship("friends/revoke") }
    }

    private suspend fun changeFriendship(path: String) {
        val response = repository.execute<JSONObject>(path, FormBody.Builder().add("user_id", userId.toString()).build())
        // With no data the user sees a toast, and the state and button stay as they were.
        response.data?.let(::onFriendship) ?: toastError()
    }

    private fun onFriendship(data: JSONObject) {
        state = data.optInt("friendship_state")
        com.dorderio.app.activity.main.ContactPhotoHelper.rememberState(userId.toString(), state)
        // The state is stored and remembered before this point, so it stays current even when
        // there is no view to update.
        val button = view?.findViewById<Button>(R.id.bFollow) ?: return
        // Only states 1 to 3 show the button; for example 3 shows "follow back" and 0 hides it.
        button.isVisible = state in 1..3
        button.setText(when (state) { 1 -> R.string.following; 2 -> R.string.requested; else -> R.string.follow_back })
        // The tap decides its action from the state at the moment of tapping, through
        // SetupProfileCheck.
        button.setOnClickListener { lifecycleScope.launch { SetupProfileCheck(this@FriendProjects).checkFollowState() } }
    }
}
