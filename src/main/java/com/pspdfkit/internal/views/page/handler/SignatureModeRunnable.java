package com.pspdfkit.internal.views.page.handler;

import callbacks.RunAction;

public final class SignatureModeRunnable implements RunAction {
    public SignatureModeRunnable() {}

    @Override
    public final void run() {
        // Every run forwards to the static onActionCompleted; the instance holds no state.
        SignatureAnnotationModeHandler.onActionCompleted();
    }

    public SignatureModeRunnable(int i) {}
}
