/*
 * The exact negation of CanAccessFeatures: because && binds tighter than ||, any non-editable
 * project is restricted, and an editable one is restricted only outside the company flow when its
 * layout is editable.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isCompanyFlow
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsRestricted : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = !project.isEditable() || !isCompanyFlow && project.isLayoutEditable()
}
