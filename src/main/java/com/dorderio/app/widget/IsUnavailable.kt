package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

/**
 * Condition that always returns false, regardless of the project, the restrictions object or
 * whether the caller is inside the editor.
 */
object IsUnavailable : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = false
}
