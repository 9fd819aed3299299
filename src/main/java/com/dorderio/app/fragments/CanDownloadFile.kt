/*
 * Answers true only when the project's isFileDownloadable() holds and the user privileges JSON
 * allows "function_download_file".
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allows

import org.json.JSONObject

object CanDownloadFile : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            project.isFileDownloadable() && userPrivileges.allows("function_download_file")
}
