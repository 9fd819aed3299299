/*
 * True only for a PDF project while canUsePdfTools() is true; because && short-circuits,
 * canUsePdfTools() is not called for non-PDF projects.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.canUsePdfTools
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsPdfAvailable : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = project.isPdf && canUsePdfTools()
}
