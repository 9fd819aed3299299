package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.main.NotificationsActivity.ViewHolder
import com.dorderio.app.model.InAppNotification

private class BindOpenProfileSpan(private val item: InAppNotification, private val holder: ViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        // Does nothing without a user id. The own-company flag is passed along.
        item.userId?.let { holder.openProfile(it, item.isOwnCompany) }
    }
}
