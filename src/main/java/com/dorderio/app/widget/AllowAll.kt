/*
 * Grants the feature unconditionally: the project, the restrictions and the editor flag are all
 * ignored, and the result is true.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object AllowAll : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = true
}
