/*
 * Stateless dialog click listener that forwards the dialog and the clicked index to
 * SetupLead.onLeadDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupLeadClickListener implements DialogInterface.OnClickListener {
    public SetupLeadClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupLead.onLeadDialogClick(dialogInterface, i);
    }

    public SetupLeadClickListener(int i) {}
}
