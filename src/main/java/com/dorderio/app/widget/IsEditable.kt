/*
 * Returns project.isEditable() unchanged; the restrictions and the editor flag are accepted only
 * to fit the shared three-argument signature.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsEditable : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isEditable()
}
