/*
 * Single observer that discards the success value and passes any error to PdfLog.e under its own
 * tag; subclasses override onSuccess to use it.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

public class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {
    private final String LOG_TAG = "PSPDF.SimpSingObserver";

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LOG_TAG, e, "Exception in observer!");
    }

    @Override
    public void onSuccess(T success) {
    }
}
