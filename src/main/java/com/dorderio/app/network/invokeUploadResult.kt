/*
 * Hands an upload result to onPdfUrlResolved, passing the uploaded URL when success is true and an
 * empty string otherwise.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import kotlin.jvm.internal.Ref

internal suspend fun PdfMergeService.invokeUploadResult(
    project: Project?,
    url: String,
    urls: MutableMap<Project?, String>,
    projects: List<Project?>,
    failed: Ref.BooleanRef,
    success: Boolean,
    deleteCachedLocalFile: Boolean
) {
    onPdfUrlResolved(
        project,
        urls,
        projects,
        failed,
        if (success)
            url
        else
            ""
    )
}
