/*
 * The result depends only on hasConverter(), so every project gets the same answer whatever its
 * restrictions or editor flag.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasConverter
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object HasUsageAccess : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = hasConverter()
}
