/*
 * Allows the feature only for an editable project, and then only in the company flow or when the
 * project's layout is not editable.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isCompanyFlow
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanAccessFeatures : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isEditable() && (isCompanyFlow || !project.isLayoutEditable())
}
