/*
 * Stateless dialog click listener that forwards the dialog and the clicked index to
 * SetupAppTheme.onAppThemeDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupAppThemeClickListener implements DialogInterface.OnClickListener {
    public SetupAppThemeClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupAppTheme.onAppThemeDialogClick(dialogInterface, i);
    }

    public SetupAppThemeClickListener(int i) {}
}
