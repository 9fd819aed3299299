/*
 * Allows layout editing only when the project is editable and its layout is editable; the
 * restrictions and the editor flag are ignored.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanEditLayout : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isEditable() && project.isLayoutEditable()
}
