/*
 * Stateless dialog click listener that forwards the dialog and the clicked index to
 * SetupBusiness.onBusinessDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupBusinessClickListener implements DialogInterface.OnClickListener {
    public SetupBusinessClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupBusiness.onBusinessDialogClick(dialogInterface, i);
    }

    public SetupBusinessClickListener(int i) {}
}
