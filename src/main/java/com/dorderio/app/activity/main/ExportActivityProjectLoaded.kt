package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.saveToCache

class ExportActivityProjectLoaded(private val activity: ExportActivity) : (Project?) -> Unit {

    override fun invoke(project: Project?) {
        // 8 is View.GONE; loading hides even when the project is null.
        activity.setLoadingVisibility(8)
        project?.let { activity.saveToCache(it) }
    }
}
