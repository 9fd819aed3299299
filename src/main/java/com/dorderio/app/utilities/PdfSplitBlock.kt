/*
 * Packages a page split of a MergedPdf as a suspending block that returns the resulting files, so
 * the work can be run later. Invoking it passes the stored pages, format, password and flattening
 * options to splitPages through the splitter's useSuspending wrapper.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.useSuspending
import java.io.File

class PdfSplitBlock(
    val splitter: MergedPdf,
    val pages: IntArray,
    val format: ExportFormat,
    val newPassword: String?,
    val setPassword: Boolean,
    val flattenAnnotations: Boolean,
    val flattenRedactions: Boolean,
    val flattenForms: Boolean
) : suspend () -> Array<File> {
    override suspend fun invoke(): Array<File> {
        return splitter.useSuspending {
            it.splitPages(
                pages,
                format,
                newPassword,
                setPassword,
                flattenAnnotations,
                flattenRedactions,
                flattenForms
            )
        }
    }
}
