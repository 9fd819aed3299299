/*
 * Applies a server reply to moving a folder from the cached list under dataKey to the one under
 * newDataKey. On status 200 it moves the folder between the two Cache.folders lists, updates the
 * ProjectFolders fragment according to which key it shows, and broadcasts an update event. Any
 * other status shows an error instead, and in both cases the row is re-enabled and progress is
 * hidden.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.logException
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class ProjectFoldersDropHandler(
    private val dataKey: String,
    private val newDataKey: String,
    private val folders: ProjectFolders,
    private val item: Folder,
    private val holder: ProjectFolders.ViewHolder?
) {
    suspend operator fun invoke(result: ApiResponse<JSONObject>) {
        if (result.status == 200) {
            Cache.folders[dataKey]?.run {
                try {
                    // If no folder matches, indexOfFirst returns -1 and removeAt throws; the catch
                    // below logs that instead of failing.
                    removeAt(indexOfFirst { it.id == item.id })
                } catch (e: Throwable) {
                    // Rethrowing cancellation lets the calling coroutine stop normally.
                    if (e is CancellationException) throw e
                    logException(6, e)
                }
            }

            // Insert before the first folder with a greater id to keep the list ordered
            Cache.folders[newDataKey]?.run {
                // Example: ids 1,3,5 and item id 4 give index 2, so the list becomes 1,3,4,5.
                val index = indexOfFirst { it.id > item.id }

                if (index > -1)
                    add(index, item)
                else
                    add(item)
            }

            // A fragment showing the source list only drops the item, while one showing the target
            // list is rebuilt. If both keys are equal, only the first branch runs.
            when (folders.dataKey) {
                dataKey ->
                    folders.removeItem(item)
                newDataKey -> {
                    folders.recreateList()
                    folders.refreshAdapter()
                }
            }

            Event("cmdUpdateProjectFolders", folders.hashCode()).send()
        } else folders.showError()

        // The progress indicator is hidden on the parent fragment when that parent is a Recycler;
        // otherwise it is hidden on this fragment.
        holder?.setEditable(true)
        (folders.parentFragment as? Recycler<*> ?: folders).hideProgress()
    }
}
