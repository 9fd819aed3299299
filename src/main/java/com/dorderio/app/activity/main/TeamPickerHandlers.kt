package com.dorderio.app.activity.main

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import okhttp3.FormBody
import org.json.JSONObject

/** A user already on the project's team ("argAlreadyAddedUsers"): their user id and, if they have one, identifier. */
class TeamMember(@JvmField var id: String, @JvmField var identifier: String?)

/** The type of the already added users' list. */
@Suppress("UNUSED_PARAMETER")
class UsersTypeToken(activity: TeamPickerActivity) : TypeToken<List<TeamMember>>()

/** A row's state for a user already added to the project: it is not offered again. */
const val TEAM_MEMBER_ADDED = 97

/** The users of an answer's "users" as rows; those already on the team get [TEAM_MEMBER_ADDED]. */
private fun JSONObject.teamRows(activity: TeamPickerActivity): ArrayList<ContactItem> {
    val users = optJSONArray("users")
    return ArrayList((0 until (users?.length() ?: 0)).mapNotNull { users!!.optJSONObject(it) }.map {
        val id = it.optString("id")
        val state = if (id in activity.addedUserIds || id in activity.addedUserIdentifiers) TEAM_MEMBER_ADDED else it.optInt("friendship_state")
        ContactItem(id, state, it.optString("name"), "", it.optString("photo_url"))
    })
}

/** friends/getfollowingforapp: the people the user follows are the list the picker starts with. */
class TeamPickerCallback(private val activity: TeamPickerActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing) return
        TeamPickerActivity.getProgressBar(activity).visibility = View.GONE
        val data = response.data ?: run { toast(activity, R.string.something_went_wrong); return }
        activity.users = data.teamRows(activity)
        activity.setUpViews()
    }
}

/** friends/search: the users matching [query] fill [adapter], unless another text was searched since. */
class SearchCallback(
    private val activity: TeamPickerActivity,
    private val query: String,
    private val adapter: ContactListAdapter
) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing || query != activity.lastSearch) return
        val data = response.data ?: run { TeamPickerActivity.getEmptyView(activity).setText(R.string.something_went_wrong); return }
        adapter.items = data.teamRows(activity)
        adapter.notifyDataSetChanged()
    }
}

/** Typing in the search field searches (TeamPickerActivity.performSearch). */
class TeamPickerSearchWatcher(private val activity: TeamPickerActivity, private val field: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        TeamPickerActivity.setSearchText(activity, field.text.toString().trim())
        TeamPickerActivity.performSearch(activity, TeamPickerActivity.getAdapter(activity))
    }
}

/**
 * A user's tap adds them to the project as [TeamPickerActivity.teamUpType] ("admins" or "tagged"); one already
 * added is left as it is.
 */
class TeamPickerItemClickListener(private val activity: TeamPickerActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = TeamPickerActivity.getAdapter(activity)
        val item = adapter.items.getOrNull(position) ?: return
        val userId = item.identifier ?: return
        if (item.photoState == TEAM_MEMBER_ADDED) return
        val body = FormBody.Builder().add("project_id", activity.project.id).add("user_id", userId).add("type", activity.teamUpType).build()
        TeamPickerActivity.getProgressBar(activity).visibility = View.VISIBLE
        FirestarterK<JSONObject>(activity.lifecycleScope, "inkive/teamup", params = body) { response ->
            TeamPickerActivity.getProgressBar(activity).visibility = View.GONE
            if (response.data == null) {
                toast(activity, R.string.something_went_wrong)
                return@FirestarterK
            }
            activity.addedUserIds.add(userId)
            item.photoState = TEAM_MEMBER_ADDED
            activity.users.firstOrNull { it.identifier == userId }?.photoState = TEAM_MEMBER_ADDED
            adapter.notifyDataSetChanged()
            toast(activity, activity.getString(R.string.s_added, item.displayName))
        }
    }
}
