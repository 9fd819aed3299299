/*
 * Click action for a profile span that opens the notification's user profile and passes
 * isOwnCompany. Nothing happens when userId is null.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.main.NotificationsActivity.ViewHolder
import com.dorderio.app.model.InAppNotification

internal class BindOpenProfileSpan(private val item: InAppNotification, private val holder: ViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        item.userId?.let { holder.openUserProfile(it, item.isOwnCompany) }
    }
}
