/*
 * Declines the notification at a list position by posting the same requests as the approve
 * handler, but with action 1. On success it hides the progress indicator and refreshes the list. A
 * friend request then also updates a cache entry, and an inkive sends a cmdRefreshProjects event.
 * On failure a toast appears only when hideProgress returns true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.updateCacheEntry
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.sendEvent
import com.dorderio.app.utilities.toast
import com.dorderio.pdf.R
import okhttp3.FormBody
import org.json.JSONObject
import java.lang.ref.WeakReference

class ActionViewHolderDecline(private val activity: NotificationsActivity) : (@ParameterName("pos") Int) -> Unit {
    override fun invoke(pos: Int) {
        val notification = activity.items[pos]
        val activityRef = WeakReference<NotificationsActivity>(activity)

        if (notification.isFriendRequest()) {
            activityRef.get()?.showProgress(R.string.processing)

            val body = FormBody.Builder()
                .add("id", notification.requestId()!!)
                .add("authkey", notification.authKey!!)
                .add("action", "1")
                .build()
            FirestarterK<JSONObject>(path = "friends/authorisea", formBody = body) { response ->
                if (response.result?.has("success") == true) {
                    activityRef.get()?.hideProgress()
                    activityRef.get()?.refresh()

                    // The cache key is userId when the target type is exactly USER, and
                    // profileId() otherwise; a null key leaves the cache untouched.
                    val id = if (notification.targetType() == "USER") notification.userId else notification.profileId()
                    if (id != null)
                        updateCacheEntry(id, 3, true)
                } else if (activity.hideProgress())
                    activityRef.get()?.let { toast(it) }
            }
        } else
            if (notification.inkiveId() != null) {
                activityRef.get()?.showProgress(R.string.processing)

                val body = FormBody.Builder()
                    .add("inkiveid", notification.inkiveId()!!)
                    .add("action", "1")
                    .build()
                FirestarterK<JSONObject>(path = "inkive/approveinkive", formBody = body) { response ->
                    if (response.result?.optBoolean("success") == true) {
                        activityRef.get()?.hideProgress()
                        activityRef.get()?.refresh()

                        sendEvent("cmdRefreshProjects")
                    } else if (activity.hideProgress())
                        activityRef.get()?.let { toast(it) }
                }
            } else
                activityRef.get()?.let { toast(it) }
    }
}
