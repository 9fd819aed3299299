/*
 * Returns the isBackgroundRemover flag directly, so the answer is the same for every project,
 * restrictions object and editor flag.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isBackgroundRemover
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsUsageEnabled : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = isBackgroundRemover
}
