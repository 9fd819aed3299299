package com.dorderio.app.activity.main

import android.view.View.GONE

// The receiver is the activity handed to the callback; authentication is started from the activity that began it.
suspend fun SchedulePostActivity.scheduleAfterReauth(outerActivity: SchedulePostActivity, userNeedsToGoOnline: Boolean, caption: String, link: String, text: String) {
    setVisibility(GONE)
    // targetsToReauthenticate must be non-null here; only the first target is started.
    if (targetsToReauthenticate!!.isNotEmpty())
        outerActivity.startAuth(targetsToReauthenticate!!.first().platform())
    else if (!userNeedsToGoOnline)
        // Scheduling runs only after no target needs reauthentication.
        schedule(caption, link, text)
}
