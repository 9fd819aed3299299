/*
 * Allows export only for PDF projects while hasAnnotator is true; the restrictions and the editor
 * flag play no part.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasAnnotator
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanExportProject : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isPdf && hasAnnotator
}
