/*
 * Reauthenticates each target in order, then posts through the activity. Before each target, the
 * loop checks that the referenced activity still exists and is active. Targets whose session is
 * now current are removed from the activity's set.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost
import com.dorderio.app.utilities.isCurrentSession
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withActivity

suspend fun ActivityRef<SchedulePostActivity>.reauthenticateAndSchedule(activity: SchedulePostActivity, twitterTargetsWithSession: Set<SchedulePost>, userNeedsToGoOnline: Boolean, caption: String, link: String, text: String) {
    twitterTargetsWithSession.forEachIndexed { i, target ->
        reference.get()?.takeIf { it.isActive } ?: run {
            reference.get()?.setLoading(false)
            return
        }

        withActivity { reauthenticateTarget(target, i) }

        if (target.sessionId!!.isCurrentSession)
            reference.get()?.twitterTargetsWithSession?.remove(target)
    }

    withActivity { activity.postAfterReauthenticate(userNeedsToGoOnline, caption, link, text) }
}
