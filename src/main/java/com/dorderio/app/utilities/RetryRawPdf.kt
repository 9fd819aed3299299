/*
 * Holds every argument of a handleRawPdf call so the call can run later as a no-argument function.
 * Each invoke repeats the same call on the same file.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import java.io.File

class RetryRawPdf(
    private val activity: ToolbarActivity,
    private val file: File,
    private val via: String,
    private val eventPrefix: String,
    private val originalPath: String?,
    private val folderId: Long?,
    private val dismissProgressWhenDone: Boolean,
    private val forceTemporaryProject: Boolean,
    private val action: (Project) -> Unit
): () -> Unit {
    override fun invoke() {
        activity.handleRawPdf(
            file,
            via,
            eventPrefix,
            originalPath,
            folderId,
            dismissProgressWhenDone,
            forceTemporaryProject,
            action
        )
    }
}
