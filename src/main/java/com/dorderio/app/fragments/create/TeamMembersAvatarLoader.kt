/*
 * Sets up a Picasso request for a team member avatar. It uses a tinted person placeholder, taken
 * from the holder's activity when one is attached. It then applies fit and centerCrop with a
 * BitmapTransform sized at 20 dp.
 */
package com.dorderio.app.fragments.create

import android.graphics.drawable.Drawable
import com.dorderio.app.fragments.Team
import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.core.base.dp
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import com.dorderio.core.util.placeholder
import com.dorderio.core.util.tint
import com.dorderio.core.base.drawable

internal class TeamMembersAvatarLoader(private val holder: Team.ViewHolder) {

    fun loadAvatar(creator: RequestCreator) {
        val activity = holder.teamMembers.activity
        val placeholder: Drawable? = if (activity != null) activity.drawable(R.drawable.ic_person_outline_24dp) else null
        creator.placeholder(placeholder.tint(R.color.iconInactive), false)
        creator.fit().centerCrop()
                .transform(BitmapTransform(dp(20).toInt()))
    }
}
