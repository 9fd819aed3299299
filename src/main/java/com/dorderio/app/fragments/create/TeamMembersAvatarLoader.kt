package com.dorderio.app.fragments.create

import android.graphics.drawable.Drawable
import base.kit.app.ui.fragment.TeamMemberList
import base.kit.app.utilities.RoundedTransformation
import base.kit.common.helpers.AppLog
import base.kit.common.util.ColorUtils
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

internal class TeamMembersAvatarLoader(private val holder: TeamMemberList.ViewHolder) {

    fun loadAvatar(creator: RequestCreator) {
        val activity = holder.teamMembers.activity
        // When no activity is attached, no placeholder drawable is built and null is passed on for
        // tinting.
        val placeholder: Drawable? = if (activity != null) ColorUtils.drawable(activity, R.drawable.ic_person_outline_24dp) else null
        AppLog.placeholder(creator, AppLog.tint(placeholder, R.color.iconInactive))
        // The image is scaled to the target view, cropped to fill it, and rounded with 20dp
        // corners.
        creator.fit().centerCrop()
                .transform(RoundedTransformation(ColorUtils.dp(20)))
    }
}
