/*
 * Dialog click listener that forwards every onClick, with its dialog and button index, unchanged
 * to FileOpener.onDialogClick.
 */
package com.dorderio.app.widget;

import android.content.DialogInterface;

public final class FileOpenerClickListener implements DialogInterface.OnClickListener {
    public FileOpenerClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        FileOpener.onDialogClick(dialogInterface, which);
    }

    public FileOpenerClickListener(int i) {
    }
}
