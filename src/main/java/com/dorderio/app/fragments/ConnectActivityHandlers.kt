package com.dorderio.app.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ContactItem
import com.dorderio.app.activity.main.ContactListAdapter
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

/** The users of an answer's "users" (id, name, photo_url, friendship_state) as rows. */
internal fun JSONObject.userItems(): ArrayList<ContactItem> {
    val users = optJSONArray("users")
    return ArrayList((0 until (users?.length() ?: 0)).mapNotNull { users!!.optJSONObject(it) }.map {
        ContactItem(it.optString("id"), it.optInt("friendship_state"), it.optString("name"), "", it.optString("photo_url"))
    })
}

/** friends/getfollowingforapp: the people the user follows fill the app users' step (7) until a search. */
class FollowingResponseHandler(private val activity: ConnectActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing || activity.currentStep != 7) return
        ConnectActivity.accessProgressBar(activity).visibility = View.GONE
        val data = response.data ?: run { toast(activity, R.string.something_went_wrong); return }
        ConnectActivity.allContacts = data.userItems()
        // A search typed meanwhile keeps its rows: the followed users come back when the text is cleared.
        if (ConnectActivity.appliedQuery.isNotEmpty()) return
        ConnectActivity.accessAdapter(activity).items = ArrayList(ConnectActivity.allContacts)
        ConnectActivity.accessAdapter(activity).notifyDataSetChanged()
    }
}

/** friends/search: the users matching [query] replace the rows, unless a newer query was sent since. */
class SearchResponseHandler(
    private val activity: ConnectActivity,
    private val query: String,
    private val adapter: ContactListAdapter
) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing || query != ConnectActivity.appliedQuery) return
        ConnectActivity.accessProgressBar(activity).visibility = View.GONE
        val data = response.data ?: run { toast(activity, R.string.something_went_wrong); return }
        adapter.items = data.userItems()
        adapter.notifyDataSetChanged()
    }
}

/** Typing: the contacts' step filters its rows; the app users' step searches the platform. */
class SearchTextWatcher(private val activity: ConnectActivity, private val step: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        ConnectActivity.pendingQuery = s?.toString().orEmpty()
        if (step == 7) {
            ConnectActivity.accessSearchUsers(activity, ConnectActivity.accessAdapter(activity))
        } else {
            ConnectActivity.appliedQuery = ConnectActivity.pendingQuery
            ConnectActivity.accessFilterContacts(activity, step)
        }
    }
}

/**
 * A row's tap. Options (6): the app's users (7, starting with those followed), the device's contacts (4, once
 * the contacts permission is given) or an invitation by email. A contact (4): the invitation to its email.
 * A user (7): their profile (Screen.FRIEND_PROJECTS), whose follow state the row shows on return.
 */
class ItemClickListener(private val activity: ConnectActivity, private val step: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = ConnectActivity.accessAdapter(activity).items.getOrNull(position) ?: return
        when (step) {
            6 -> when (position) {
                0 -> {
                    ConnectActivity.accessLoadOptions(activity, null, ConnectActivity.accessSetStep(activity, 7))
                    ConnectActivity.accessProgressBar(activity).visibility = View.VISIBLE
                    ConnectActivity.accessFetchFollowing(activity)
                }
                1 -> if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    ConnectActivity.accessSwitchToContactsStep(activity)
                else
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS), 5003)
                else -> invite(null)
            }
            4 -> invite(item.detail)
            7 -> activity.startActivityForResult(
                Screen.FRIEND_PROJECTS.asIntent.setClass(activity, ContainerActivity::class.java)
                    .putExtra("item", bundleOf("argUserId" to (item.identifier?.toLongOrNull() ?: return))), 7001)
        }
    }

    private fun invite(email: String?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.orEmpty()))
            .putExtra(Intent.EXTRA_SUBJECT, ConnectActivity.accessInvitationSubject(activity))
            .putExtra(Intent.EXTRA_TEXT, ConnectActivity.accessInvitationMessage(activity))
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_by_email)))
        } catch (e: Exception) {
            ErrorReporter.warn(e)
        }
    }
}

/** On its worker thread: the device's contacts that have an email, by name, then shown as the contacts' step (4). */
class ContactsFetchTask(private val activity: ConnectActivity) : Runnable {
    override fun run() {
        val contacts = ArrayList<ContactItem>()
        try {
            activity.contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS),
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC"
            )?.use { c ->
                while (c.moveToNext()) {
                    val email = c.getString(2) ?: continue
                    val photo = ConnectActivity.accessContactPhotoUri(activity, c.getLong(0))
                    contacts.add(ContactItem(null, 0, c.getString(1) ?: email, email, photo?.toString().orEmpty()))
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logError(e)
        }
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing && activity.currentStep == 4) ConnectActivity.accessShowList(activity, contacts, 4)
        }
        Looper.myLooper()?.quitSafely()
    }
}
