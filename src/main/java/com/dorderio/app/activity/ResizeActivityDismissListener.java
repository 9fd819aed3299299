package com.dorderio.app.activity;

import android.content.DialogInterface;

/**
 * Finishes the ResizeActivity it was built with whenever the dialog it is attached to is
 * dismissed, whatever caused the dismissal.
 */
public final class ResizeActivityDismissListener implements DialogInterface.OnDismissListener {
    public final ResizeActivity resizeActivity;

    public ResizeActivityDismissListener(ResizeActivity resizeActivity) {
        this.resizeActivity = resizeActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        resizeActivity.finish();
    }
}
