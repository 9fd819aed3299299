/*
 * A no-argument callable that, when invoked, passes its project to context.cacheProject.
 */
package com.dorderio.app.model

import android.content.Context

internal class AddRawPdfIfNewAction(
    private val context: Context,
    private val project: Project
) : () -> Unit {
    override fun invoke() {
        context.cacheProject(project)
    }
}
