package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.cache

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
