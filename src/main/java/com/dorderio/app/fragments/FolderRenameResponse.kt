/*
 * Applies a folder rename reply. Status 200 stores the new name, re-caches the folder list,
 * updates the row and sends an update event, and any other status shows an error.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.putCache
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import org.json.JSONObject

internal fun ProjectFolders.folderRenameResponse(response: ApiResponse<JSONObject>, item: Folder, text: String, dataKey: String, folders: ProjectFolders, fragmentHashCode: Int, holder: ProjectFolders.ViewHolder) {
    if (response.statusCode == 200) {
        item.name = text
        // Skipped when no folder list is cached under this key.
        Cache.folders[dataKey]?.let { putCache(dataKey, it) }
        folders.updateItem(item)

        Event("cmdUpdateProjectFolders", fragmentHashCode).send()
    } else {
        folders.showError()
    }

    // Runs after both outcomes, so the row becomes editable again even after a failed rename.
    holder.setEditable(true)
    folders.hideProgress()
}
