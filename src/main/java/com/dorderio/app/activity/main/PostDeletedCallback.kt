/*
 * Handles a post-deletion result: success drops that post from the scheduled-post cache, notifies,
 * sends a deletion event and closes the activity, while failure shows an error only if the
 * activity is alive.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

internal class PostDeletedCallback(private val activity: SchedulePostActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // Skipped when no scheduled posts are cached.
            Cache.scheduledPosts?.removeAll { it == activity.post }
            toast(activity, R.string.finished)
            Event("cmdPostDeleted", activity.post).send()
            activity.finish()
        } else if (activity.isAlive())
            activity.showError()
        // Runs after either outcome, so the deleting state is cleared even after finish().
        activity.setDeleting(false)
    }
}
