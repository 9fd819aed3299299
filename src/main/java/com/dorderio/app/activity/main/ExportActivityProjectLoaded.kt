/*
 * Runs when a project load finishes: it hides the loading indicator, then caches the project only
 * when one was loaded.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.model.saveToCache

class ExportActivityProjectLoaded(private val activity: ExportActivity) : (Project?) -> Unit {

    override fun invoke(project: Project?) {
        // Loading hides even when the project is null.
        activity.setLoadingVisibility(View.GONE)
        project?.let { activity.saveToCache(it) }
    }
}
