/*
 * Sends a cmdRefreshProjects event carrying the given folder id.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.model.Event

internal suspend fun onPendingDesignRequestCompletedFolderRefresh(folderId: Long) {
    Event("cmdRefreshProjects", folderId = folderId).send()
}
