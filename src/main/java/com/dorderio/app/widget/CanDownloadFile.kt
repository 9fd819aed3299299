/*
 * Allows downloading when the project is editable and the restrictions permit the download key;
 * inside the editor, the condition attached to Action.ORDER_PRINT must also pass, and it is
 * evaluated only in that case.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPermitted
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object CanDownloadFile : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isEditable() && isPermitted(restrictions, "function_download_file") &&
            (!insideEditor || Action.ORDER_PRINT.condition()(project, restrictions, insideEditor))
}
