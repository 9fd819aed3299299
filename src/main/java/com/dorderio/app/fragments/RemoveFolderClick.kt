/*
 * Handles the remove button. It shows a processing indicator, sends a DELETE request for the
 * folder under the active company, and passes the response to handleRemoveFolderResponse along
 * with the data key read before the request started.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.Folder
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.pdf.R
import org.json.JSONObject

internal class RemoveFolderClick(private val folders: ProjectFolders, private val item: Folder) : (@ParameterName("dialog") DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = removeFolder(dialog)
    fun removeFolder(dialog: DialogInterface) {
        folders.showProgress(R.string.processing)

        // Captured at click time, so the response handler updates the cached list for this key
        // rather than reading it again later.
        val dataKey = folders.dataKey

        // For company id 12 and folder id 7, this yields brand/companies/12/designs-folders/7.
        val endpoint = "brand/companies/%1\$s/designs-folders/%2\$s".format(getActiveCompanyIdBase(), item.id.toString())

        FirestarterK<JSONObject>(
                endpoint = endpoint,
                env = RequestSession.baseUrl(),
                method = MethodType.DELETE
        ) { response ->
            folders.handleRemoveFolderResponse(dataKey, item, response)
        }
    }
}
