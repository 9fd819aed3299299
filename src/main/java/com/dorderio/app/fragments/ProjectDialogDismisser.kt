package com.dorderio.app.fragments

import design.studio.app.model.Project
import helpdesk.app.extensions.cache

/**
 * Marks the project loaded after creation as new and caches it.
 */
object ProjectDialogDismisser {
    /**
     * A null project leaves nothing to mark or cache.
     */
    fun onProjectLoaded(project: Project?) {
        project?.isNew = true
        project?.cache(false)
    }
}
