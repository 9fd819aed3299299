/*
 * Continues a resolved project: with a non-null pngEndpoint it uploads and merges the project
 * list, otherwise it resolves the project with an empty URL.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import kotlin.jvm.internal.Ref

internal suspend fun PdfMergeService.onProjectResolved(
    project: Project?,
    projects: MutableList<Project?>,
    urls: MutableMap<Project?, String>,
    failed: Ref.BooleanRef,
    pngEndpoint: Project?
) {
    if (pngEndpoint != null)
        uploadAndMerge(projects, urls, failed, pngEndpoint)
    else
        onPdfUrlResolved(project, urls, projects, failed, "")
}
