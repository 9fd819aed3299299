/*
 * Condition that never passes: it returns false for every project, restrictions value and editor
 * flag.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsBlocked : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = false
}
