package com.dorderio.app.fragments

import com.dorderio.app.model.Project

import org.json.JSONObject

/**
 * Depends only on the feature flag and the project; userPrivileges is ignored.
 */
object CanExportToFolder : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            FeatureFlags.isFolderExportEnabled() && project.isFileDownloadable()
}
