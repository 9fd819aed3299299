package com.dorderio.app.fragments.tour

import com.dorderio.app.network.ConvertToPdfService

/**
 * Requests a file of [format] from [entryPoint], or any supported file when no format is set.
 */
class PdfEditingEntryPointShowFormat(
    private val format: ConvertToPdfService.Format?,
    private val entryPoint: PdfEditingEntryPoint
) : (() -> Unit) {
    override fun invoke() {
        // A null format widens the request to any supported file, not just PDF.
        when {
            format != null -> entryPoint.requestFileForFormat(format)
            else -> entryPoint.requestFile()
        }
    }
}
