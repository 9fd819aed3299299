package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.toSafeFileName
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Merges [files] (PDFs, in order) into one PDF named after [title], as a child of [job], and hands
 * it to [callback]; null when they can't be read or written.
 */
suspend fun mergePdfFiles(context: Context, files: List<File>, title: String, job: Job, callback: suspend (File?) -> Unit) {
    val merged = withContext(job + ioDispatcher) {
        try {
            context.openPdf(files.first(), title, null)?.use { it.merge(files.drop(1), title.toSafeFileName().ifEmpty { "merged" }) }
        } catch (e: IOException) {
            ErrorReporter.logError("Merging ${files.size} rendered PDFs failed", e)
            null
        }
    }
    callback(merged)
}
