/*
 * Finishes the RedirectActivity it was built with whenever the dialog it is attached to is
 * dismissed, whatever the cause.
 */
package com.dorderio.app;

import android.content.DialogInterface;

public final class RedirectDismissListener implements DialogInterface.OnDismissListener {
    public final RedirectActivity activity;
    
    public RedirectDismissListener(RedirectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
