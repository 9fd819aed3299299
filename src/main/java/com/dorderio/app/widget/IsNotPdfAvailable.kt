/*
 * The exact negation of IsPdfAvailable's expression: true for any non-PDF project, and true for a
 * PDF project only when canUsePdfTools() is false.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.canUsePdfTools
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsNotPdfAvailable : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = !project.isPdf || !canUsePdfTools()
}
