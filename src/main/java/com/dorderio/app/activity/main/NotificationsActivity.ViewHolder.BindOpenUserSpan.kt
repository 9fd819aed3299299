/*
 * Click action that opens the profile for the holder's userId, not the item's, together with the
 * item's isOwnCompany flag.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.main.NotificationsActivity.ViewHolder
import com.dorderio.app.model.InAppNotification

internal class BindOpenUserSpan(private val holder: ViewHolder, private val item: InAppNotification) : (View)->Unit {
    override fun invoke(it: View) { holder.openUserProfile(holder.userId, item.isOwnCompany) }
}
