/*
 * Allows page resizing outside the company flow when the editor supports "page.resize" and the
 * project is not read-only; the project is checked last.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.editor.isSupportedInEditor
import com.dorderio.app.utilities.isCompanyFlow
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanResizePage : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = !isCompanyFlow && isSupportedInEditor("page.resize") && !project.isReadOnly()
}
