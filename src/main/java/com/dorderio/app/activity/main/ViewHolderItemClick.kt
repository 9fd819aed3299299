/*
 * Opens the profile for the clicked notification's profileId with its isOwnCompany flag, and does
 * nothing when profileId() is null.
 */
package com.dorderio.app.activity.main

class ViewHolderItemClick(private val activity: NotificationsActivity, private val viewHolder: NotificationsActivity.ViewHolder) : (@ParameterName("pos") Int) -> Unit {
    override fun invoke(pos: Int) {
        with(activity.items[pos]) {
            if (profileId() != null)
                viewHolder.openUserProfile(profileId()!!, isOwnCompany)
        }
    }
}
