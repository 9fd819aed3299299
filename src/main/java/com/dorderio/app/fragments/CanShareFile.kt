/*
 * Answers true only when the project is not share-restricted and the privileges JSON allows
 * "function_share_file".
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.allows

import org.json.JSONObject

object CanShareFile : (Project, JSONObject) -> Boolean {
    override fun invoke(project: Project, userPrivileges: JSONObject) =
            !project.isShareRestricted() && userPrivileges.allows("function_share_file")
}
