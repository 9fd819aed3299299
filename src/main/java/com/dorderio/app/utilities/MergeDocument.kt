package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Project
import java.io.File

// Opens the project's PDF and keeps it only when it has at least one page
suspend fun Context.mergeDocument(
    project: Project
): MergedPdf? = openPdf(
    File(project.localFilePath()),
    project.title,
    project
)?.takeIf {
    // A zero-page document yields null, the same as a failed open.
    it.countPages() > 0
}
