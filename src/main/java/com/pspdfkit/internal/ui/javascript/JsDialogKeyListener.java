/*
 * Dialog key listener that forwards each key event to PdfFragmentJsPlatformDelegate.onDialogKey,
 * whose return value tells the dialog whether the key was consumed.
 */
package com.pspdfkit.internal.ui.javascript;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class JsDialogKeyListener implements DialogInterface.OnKeyListener {
    public JsDialogKeyListener() {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return PdfFragmentJsPlatformDelegate.onDialogKey(dialogInterface, i, keyEvent);
    }

    public JsDialogKeyListener(int i) {
    }
}
