/*
 * Allows sharing based only on the restrictions and app state: the share-file key must be
 * permitted and hasScheduler() must be true, and the project is ignored.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.hasScheduler
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanShareFile : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = isPermitted(restrictions, "function_share_file") && hasScheduler()
}
