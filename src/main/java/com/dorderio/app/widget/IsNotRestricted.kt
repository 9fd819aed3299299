/*
 * True only when isBackgroundRemover is off and the project is neither premium nor read-only; any
 * one of these three conditions makes the result false.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isBackgroundRemover
import kotlin.jvm.functions.Function3
import org.json.JSONObject

object IsNotRestricted : Function3<Project, JSONObject?, Boolean, Boolean> {
    override fun invoke(
        project: Project,
        restrictions: JSONObject?,
        insideEditor: Boolean
    ) = !isBackgroundRemover && !project.isPremium() && !project.isReadOnly()
}
