/*
 * True only when isPageDownloadable() holds, the project has at least two pages, and the
 * privileges allow "function_download_file".
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allows

import org.json.JSONObject

object CanDownloadMultiple : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            project.isPageDownloadable() && project.pages.size > 1 && userPrivileges.allows("function_download_file")
}
