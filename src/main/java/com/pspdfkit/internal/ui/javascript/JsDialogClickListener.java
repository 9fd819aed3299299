/*
 * Dialog click listener that passes the dialog and the clicked button index to
 * PdfFragmentJsPlatformDelegate.onDialogButtonClicked.
 */
package com.pspdfkit.internal.ui.javascript;

import android.content.DialogInterface;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public JsDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PdfFragmentJsPlatformDelegate.onDialogButtonClicked(dialogInterface, i);
    }

    public JsDialogClickListener(int i) {
    }
}
