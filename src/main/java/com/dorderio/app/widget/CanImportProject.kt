/*
 * Allows import only for PDF projects when hasPdfEditor() is true; hasPdfEditor() is evaluated
 * first, so it is called even for non-PDF projects.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasPdfEditor
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanImportProject : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = hasPdfEditor() && project.isPdf
}
