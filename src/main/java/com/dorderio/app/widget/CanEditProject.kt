package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasPdfEditor
import com.dorderio.app.utilities.isPdfEditor
import kotlin.jvm.functions.Function3
import org.json.JSONObject

/**
 * Reads as (isPdfEditor || (premium && hasPdfEditor())) && editable; a non-editable project is
 * always rejected.
 */
object CanEditProject : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = (isPdfEditor || project.isPremium() && hasPdfEditor()) && project.isEditable()
}
