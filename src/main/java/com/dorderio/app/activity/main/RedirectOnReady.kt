/*
 * Registers a redirect to the target, carrying the id and action, to run once the activity reports
 * ready. The editor is then reloaded, so the redirect is in place before the reload begins.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.RedirectTarget

internal class RedirectOnReady(
        private val activity: EdgelessEditorActivity,
        private val target: RedirectTarget,
        private val id: String,
        private val action: String
) : () -> Unit {
    override fun invoke() {
        activity.runWhenReady {
            target.redirect(activity, id, action, true)
        }

        activity.reloadEditor()
    }
}
