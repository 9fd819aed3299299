package com.pspdfkit.internal.forms

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs errors raised while processing a changed tab order.
 */
internal object FormObserverFormTabOrderDidRecalculate3 : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // This only logs the error. Nothing here rethrows or handles the throwable.
        PdfLog.e("PSPDF.FormObserver", throwable, "Error while processing a tab order that has changed.")
    }
}
