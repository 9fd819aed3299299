/*
 * Stateless dialog click listener that forwards the dialog and the clicked button or item index to
 * SetupPlaceholdersContact.onContactDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupPlaceholdersContactClickListener implements DialogInterface.OnClickListener {
    public SetupPlaceholdersContactClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupPlaceholdersContact.onContactDialogClick(dialogInterface, i);
    }

    public SetupPlaceholdersContactClickListener(int i) {}
}
