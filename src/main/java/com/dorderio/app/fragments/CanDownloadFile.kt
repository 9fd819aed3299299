package com.dorderio.app.fragments

import shared.core.app.model.Project
import shared.core.app.utilities.allows

import org.json.JSONObject

/**
 * Whole-file download needs a downloadable file plus the "function_download_file" privilege.
 */
object CanDownloadFile : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            project.isFileDownloadable() && userPrivileges.allows("function_download_file")
}
