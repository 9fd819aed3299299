package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject

/**
 * Hands a usable project to [callback] and caches it; otherwise falls back to downloading [project].
 */
internal class MissingFileProjectHandler(
    private val callback: suspend (Project?) -> Unit,
    private val context: Context,
    private val project: Project?
) : suspend (Project?) -> Unit {

    override suspend fun invoke(it: Project?) {
        // A null project or a non-positive id counts as unusable, so the file of project is
        // downloaded instead.
        if (it == null || (it.numericId ?: 0) <= 0)
            downloadProjectFile(context, project, callback)
        else {
            callback(it)
            // Cached only after callback returns.
            context.cacheProject(it)
        }
    }
}
