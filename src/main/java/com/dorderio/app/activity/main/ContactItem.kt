package com.dorderio.app.activity.main

import androidx.annotation.DrawableRes

/**
 * A row of the people lists (find friends, followers, team picker): a user of the app ([identifier] set) or a
 * device contact/option (null). [photoState] is the row's state (for a user, how the account stands to them:
 * 1 follows, 2 asked to follow, 3 followed by them, 0 none), [detail] its second line (an email), [photoUrl]
 * its picture and [iconRes] a fixed icon shown instead.
 */
class ContactItem @JvmOverloads constructor(
    @JvmField var identifier: String?,
    @JvmField var photoState: Int,
    @JvmField var displayName: String,
    @JvmField var detail: String = "",
    @JvmField var photoUrl: String = "",
    @JvmField @DrawableRes var iconRes: Int = 0
)
