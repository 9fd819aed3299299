/*
 * True only for PDF projects with more than one page; a one-page PDF or any non-PDF project gives
 * false.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object HasMultiplePages : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isPdf && project.pageCount() > 1
}
