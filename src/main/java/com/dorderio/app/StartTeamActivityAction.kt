/*
 * Action that opens TeamActivity from the given activity and does nothing when canInvite() returns
 * false; invoke only delegates to startTeamActivity.
 */
package com.dorderio.app

import android.app.Activity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.utilities.canInvite
import com.dorderio.core.util.newIntentForClass

internal object StartTeamActivityAction : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        startTeamActivity(activity)
    }

    fun startTeamActivity(activity: Activity) {
        if (canInvite())
            activity.startActivity(activity.newIntentForClass<TeamActivity>())
    }
}
