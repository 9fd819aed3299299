/*
 * Allows sharing when the restrictions permit the share-file key, except for a PDF project while
 * hasAnnotator is true, which is rejected before the restrictions are read.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.isPermitted
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanShareProjectFile : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = (!project.isPdf || !hasAnnotator) && isPermitted(restrictions, "function_share_file")
}
