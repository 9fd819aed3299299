/*
 * Allows viewing the version history whenever the editor reports support for "page.history"; the
 * project, the restrictions and the editor flag never affect the result.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.editor.isSupportedInEditor
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanViewVersions : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = isSupportedInEditor("page.history")
}
