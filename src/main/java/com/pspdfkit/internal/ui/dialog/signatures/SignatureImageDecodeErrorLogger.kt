package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.utils.PdfLog
import ua.g_2

internal object SignatureImageDecodeErrorLogger : g_2<Throwable> {
    /**
     * Only logs the decode failure; nothing is rethrown or retried here.
     */
    override fun accept(throwable: Throwable) {
        PdfLog.e(
            "PSPDF.ImageESignLayout",
            throwable,
            "Can't import signature image: Bitmap decoding failed.",
        )
    }
}
