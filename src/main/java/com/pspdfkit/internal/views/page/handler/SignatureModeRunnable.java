/*
 * An RxJava Action that, when run, calls the static
 * SignatureAnnotationModeHandler.onActionCompleted with no arguments.
 */
package com.pspdfkit.internal.views.page.handler;

import io.reactivex.rxjava3.functions.Action;

public final class SignatureModeRunnable implements Action {
    public SignatureModeRunnable() {}

    @Override
    public final void run() {
        SignatureAnnotationModeHandler.onActionCompleted();
    }

    public SignatureModeRunnable(int i) {}
}
