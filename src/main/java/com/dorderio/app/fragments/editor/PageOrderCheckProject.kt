/*
 * Caches the project, then reloads when it still needs fetching.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.cacheProject

internal fun PageOrder.checkProject() {
    activity.cacheProject(project, true)

    if (project.needsFetching())
        reload()
}
