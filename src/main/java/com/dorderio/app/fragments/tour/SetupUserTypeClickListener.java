/*
 * Stateless dialog click listener that forwards the dialog and the clicked index to
 * SetupUserType.onUserTypeDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupUserTypeClickListener implements DialogInterface.OnClickListener {
    public SetupUserTypeClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupUserType.onUserTypeDialogClick(dialogInterface, i);
    }

    public SetupUserTypeClickListener(int i) {}
}
