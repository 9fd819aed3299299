/*
 * Acts as an RxJava error consumer that logs a failed signature image import, including the
 * throwable, as an error under a fixed tag.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

internal object SignatureImageDecodeErrorLogger : Consumer<Throwable> {
    /**
     * Only logs the error; nothing is rethrown or returned to the caller.
     */
    override fun accept(throwable: Throwable) {
        PdfLog.e(
            "PSPDF.ImageESignLayout",
            throwable,
            "Can't import signature image: Bitmap decoding failed.",
        )
    }
}
