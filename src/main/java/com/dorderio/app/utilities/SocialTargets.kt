package com.dorderio.app.utilities

import com.dorderio.app.BuildConfig
import com.dorderio.app.model.SchedulePost

/** A debug build, which may schedule closer to now. */
val isDebugBuild: Boolean get() = BuildConfig.DEBUG

/**
 * The targets a post can go to without a connected account: a reminder for each schedulable
 * network that has no profiles or pages to post to.
 */
fun availableSocialTargets(): List<SchedulePost> =
    App.values().filter { it.isSchedulable && !it.hasProfiles && !it.hasPages }.map { SchedulePost(it, "", it.title) }

/** An account's session id is the one of the user's current sign-in, so its token is still good. */
val String.isCurrentSession: Boolean get() = this == com.dorderio.app.RequestSession.sessionId()
