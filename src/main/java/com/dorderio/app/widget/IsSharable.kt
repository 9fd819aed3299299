/*
 * True when project.isShareable() holds, except for a PDF project while hasAnnotator is true,
 * which is never sharable under this condition.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasAnnotator
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsSharable : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = (!project.isPdf || !hasAnnotator) && project.isShareable()
}
