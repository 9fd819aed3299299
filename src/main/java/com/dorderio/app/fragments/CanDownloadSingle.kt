/*
 * Answers true only when isPageDownloadable() holds and the privileges JSON allows
 * "function_download_file", whatever the page count.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allows

import org.json.JSONObject

object CanDownloadSingle : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            project.isPageDownloadable() && userPrivileges.allows("function_download_file")
}
