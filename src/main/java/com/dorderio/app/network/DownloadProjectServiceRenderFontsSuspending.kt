/*
 * Writes CSS font-face rules for a project's fonts while starting each font's download. For every
 * family/style key and URL, it starts a fetch in the service scope and records the returned job in
 * fontJobs under the shared font mutex. It then writes one rule per style that points at the local
 * font file. The Ref and array arguments are passed unchanged to renderFontPage for every font, so
 * all font callbacks share the counters and flags they hold.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.splitFontStyles
import com.dorderio.app.utilities.writeFontFace
import com.dorderio.core.util.fileUri
import com.dorderio.core.util.useSuspending
import java.io.BufferedWriter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

private suspend fun DownloadProjectService.writeFontLines(
    writer: BufferedWriter,
    fonts: Map<Pair<String, String>, String>,
    format: Format,
    pages: IntArray,
    requestId: String,
    loadedSvgs: Ref.BooleanRef,
    svgDataForPage: MutableMap<Int, String?>,
    fontSources: Ref.IntRef,
    waitingFonts: Ref.IntRef,
    imageUrlsToReplace: Ref.IntRef,
    waitingUrlReplacements: Ref.IntRef,
    inProgressSnackbarWasShown: Ref.BooleanRef,
    progressUpdated: BooleanArray,
    project: Project,
    fontError: Ref.BooleanRef,
    fontJobs: MutableSet<Job?>
) {
    writer.useSuspending { out ->
        fonts.forEach { (familyAndStyle, url) ->
            Fonts.fetchFontInScope(url, serviceScope) {
                // Every font's callback receives the same Ref objects, so any update
                // renderFontPage makes to a counter or flag is visible to the callbacks of all
                // other fonts in this request.
                renderFontPage(
                    format,
                    pages,
                    url,
                    familyAndStyle,
                    requestId,
                    loadedSvgs,
                    svgDataForPage,
                    fontSources,
                    waitingFonts,
                    imageUrlsToReplace,
                    waitingUrlReplacements,
                    inProgressSnackbarWasShown,
                    progressUpdated,
                    project,
                    fontError
                )
            }.let { (fontFile, job) ->
                DownloadProjectService.fontMutex().withLock {
                    // Taking fontMutex serializes this add with any other code that locks the same
                    // mutex around fontJobs.
                    fontJobs += job
                }

                val uri = fileUri(fontFile).toString()
                val (family) = familyAndStyle

                // The key's style string can yield several styles, and each gets its own rule with
                // the same URI. For example, a style string that splits into two styles writes two
                // rules for one file.
                splitFontStyles(familyAndStyle.second).forEach { style ->
                    out.writeFontFace(family, style, uri)
                }
            }
        }
    }
}
