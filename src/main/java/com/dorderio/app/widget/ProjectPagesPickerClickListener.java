/*
 * Dialog click listener that forwards each onClick's dialog and button index to
 * ProjectPagesPicker.onDialogClick, adding no logic of its own.
 */
package com.dorderio.app.widget;

import android.content.DialogInterface;

public final class ProjectPagesPickerClickListener implements DialogInterface.OnClickListener {
    public ProjectPagesPickerClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ProjectPagesPicker.onDialogClick(dialogInterface, which);
    }

    public ProjectPagesPickerClickListener(int i) {
    }
}
