/*
 * Completable observer that ignores completion and passes any error to PdfLog.e under its own tag;
 * subclasses override onComplete to act on completion.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

public class SimpleCompletableObserver extends DisposableCompletableObserver {
    private final String LOG_TAG = "PSPDF.SimpCompObserver";

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LOG_TAG, e, "Exception in observer!");
    }

    @Override
    public void onComplete() {
    }
}
