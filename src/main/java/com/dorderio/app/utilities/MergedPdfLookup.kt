package com.dorderio.app.utilities

import android.content.Context
import java.io.File

// Returns the opened PDF only when it has at least one page
internal suspend fun lookupMergedPdf(
    context: Context,
    file: File
): MergedPdf? {
    // A failed load or a PDF with zero pages both end at the null return.
    r@ do {
        val mergedPdf = context.openPdf(file, "", null) ?: break@r
        if (mergedPdf.countPages() > 0) return mergedPdf
        mergedPdf.close()
    } while (false)
    return null
}
