package com.dorderio.app.fragments.editor

import com.dorderio.app.model.updateProjectCache

internal fun PageOrder.checkProject() {
    activity.updateProjectCache(project, true)

    // Reloads only when the cached project is not fully loaded.
    if (!project.isLoaded)
        reload()
}
