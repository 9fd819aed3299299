/*
 * Caches the given project through the save listener's activity, skipping the cache when
 * activity.get() returns null.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.dynamic.PspdfCoordinator.SaveListener

fun SaveListener.onDocumentExportedCache(project: Project) {
    activity.get()?.cacheProject(project)
}
