/*
 * Approves the notification at a list position: a friend request posts its request id and auth key
 * with action 0 to friends/authorisea, and an item with an inkive id posts that id with action 0
 * to inkive/approveinkive. Each request shows the activity's progress indicator first, and any
 * other item only gets a toast.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.toast
import com.dorderio.pdf.R
import okhttp3.FormBody
import org.json.JSONObject
import java.lang.ref.WeakReference

class ActionViewHolderApprove(private val activity: NotificationsActivity) : (@ParameterName("pos") Int) -> Unit {
    override fun invoke(pos: Int) {
        val notification = activity.items[pos]
        // The callbacks reach the activity through this weak reference, so each UI call is skipped
        // once the reference has been cleared.
        val activityRef = WeakReference<NotificationsActivity>(activity)

        if (notification.isFriendRequest()) {
            activityRef.get()?.showProgress(R.string.processing)

            // Both !! throw if the request id or auth key is null, after the progress indicator is
            // already showing.
            val body = FormBody.Builder()
                .add("id", notification.requestId()!!)
                .add("authkey", notification.authKey!!)
                .add("action", "0")
                .build()
            FirestarterK<JSONObject>(path = "friends/authorisea", formBody = body) { response ->
                activityRef.get()?.hideProgress()
                // Any reply with a success key counts as success, whatever its value.
                if (response.result?.has("success") != true)
                    activityRef.get()?.let { toast(it) }
            }
        } else
            if (notification.inkiveId() != null) {
                activityRef.get()?.showProgress(R.string.processing)

                val body = FormBody.Builder()
                    .add("inkiveid", notification.inkiveId()!!)
                    .add("action", "0")
                    .build()
                FirestarterK<JSONObject>(path = "inkive/approveinkive", formBody = body) { response ->
                    if (activity.hideProgress()) {
                        if (response.result?.optBoolean("success") != true)
                            activityRef.get()?.let { toast(it) }
                    }
                }
            } else
                activityRef.get()?.let { toast(it) }
    }
}
