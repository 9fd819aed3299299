/*
 * Returns project.isPremium(); the restrictions and the editor flag are accepted only to match the
 * shared three-argument signature.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsPremium : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isPremium()
}
