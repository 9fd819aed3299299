/*
 * Stateless dialog click listener that forwards the dialog and the clicked button or item index to
 * SetupPlaceholdersCompany.onCompanyDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class SetupPlaceholdersCompanyClickListener implements DialogInterface.OnClickListener {
    public SetupPlaceholdersCompanyClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupPlaceholdersCompany.onCompanyDialogClick(dialogInterface, i);
    }

    public SetupPlaceholdersCompanyClickListener(int i) {}
}
