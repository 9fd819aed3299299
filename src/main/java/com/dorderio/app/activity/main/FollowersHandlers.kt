/*
 * Three handlers serve the users list of a FollowersActivity: a network callback fills it, a text
 * watcher filters it and an item click listener opens the tapped user's profile. The callback sets
 * the activity's users and calls setUpList. The watcher and the click listener reach the rows
 * through FollowersActivity.getAdapter and do nothing while that returns null. The watcher filters
 * from the list it was given, so replacing the adapter's items never loses rows.
 */
package com.dorderio.app.activity.main

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.core.os.bundleOf
import com.dorderio.app.Screen
import com.dorderio.app.fragments.userItems
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

/** friends/getfollowersforapp or getfollowingforapp: the users of the answer fill the list. */
class FollowersCallback(private val activity: FollowersActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        // Once the activity is finishing, the answer is dropped, so a closing screen's views are
        // not touched.
        if (activity.isFinishing) return
        FollowersActivity.getProgressBar(activity).visibility = View.GONE
        // An answer without data leaves the list as it was and shows a toast instead; the progress
        // bar is already hidden.
        val data = response.data ?: run { toast(activity, R.string.something_went_wrong); return }
        activity.users = data.userItems()
        activity.setUpList()
    }
}

/** Typing filters the rows by name (or detail), from the unchanged copy of the users. */
class FollowersSearchWatcher(private val activity: FollowersActivity, private val users: ArrayList<ContactItem>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString()?.trim().orEmpty()
        val adapter = FollowersActivity.getAdapter(activity) ?: return
        // Empty text restores a fresh copy of all users; otherwise the match ignores case, so "an"
        // keeps both "Ana" and "Dan".
        adapter.items = if (text.isEmpty()) ArrayList(users)
            else users.filterTo(ArrayList()) { it.displayName.contains(text, true) || it.detail.contains(text, true) }
        adapter.notifyDataSetChanged()
    }
}

/** A row's tap: the user's profile (Screen.FRIEND_PROJECTS), whose follow state the row shows on return (7001). */
class FollowersItemClickListener(private val activity: FollowersActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With no adapter, or a position past its items, the tap does nothing.
        val item = FollowersActivity.getAdapter(activity)?.items?.getOrNull(position) ?: return
        // The identifier must parse as a Long; when it is null or not numeric, the method returns
        // before anything starts.
        activity.startActivityForResult(
            Screen.FRIEND_PROJECTS.asIntent.setClass(activity, ContainerActivity::class.java)
                .putExtra("item", bundleOf("argUserId" to (item.identifier?.toLongOrNull() ?: return))), 7001)
    }
}
