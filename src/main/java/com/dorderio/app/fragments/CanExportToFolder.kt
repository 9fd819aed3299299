package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allows

import org.json.JSONObject

/**
 * Export to a folder hands out the whole file, so besides the feature flag and a downloadable
 * file it needs the "function_download_file" privilege.
 */
object CanExportToFolder : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            FeatureFlags.isFolderExportEnabled() && project.isFileDownloadable() && userPrivileges.allows("function_download_file")
}
