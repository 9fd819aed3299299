/*
 * Finishes a refresh while the fragment is active. It updates loading visibility, reports errors
 * or loads pages if none have loaded yet, notifies the list, and may refresh the format name.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.showLoadErrors
import com.dorderio.core.util.isActive

internal fun PageOrder.onRefreshResult(errors: List<Throwable>, reloadFormatNameOnSuccess: Boolean) {
    if (isActive) {
        setLoadingVisibility(8)

        if (errors.isNotEmpty())
            showLoadErrors(this)
        else if (!hasLoadedOnce)
            loadPages()

        notifyPagesChanged()

        if (canAddPage) {
            // Appends a ProjectPage unless the last id is already 0; an empty list also gets one.
            if (pages.lastOrNull()?.id != 0L)
                add(pages.size, ProjectPage())
        }

        if (reloadFormatNameOnSuccess && errors.isEmpty())
            formatNameView().text = pages.getOrNull(position)?.getDisplayNameForProject(project, true)
    }
}
