/*
 * Maybe observer that ignores both a success value and empty completion, and passes any error to
 * PdfLog.e under its own tag; subclasses override what they need.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableMaybeObserver;

public class SimpleMaybeObserver<T> extends DisposableMaybeObserver<T> {
    private final String LOG_TAG = "PSPDF.SimMaybeObserver";

    @Override
    public void onError(Throwable e) {
        PdfLog.e(LOG_TAG, e, "Exception in observer!");
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSuccess(T success) {
    }
}
