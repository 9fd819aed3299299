/*
 * Stateless dialog click listener that passes the dialog and the clicked index to
 * TourSetupScreen.onTourDialogClick; the int constructor ignores its argument.
 */
package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

public final class DelegatingClickListener implements DialogInterface.OnClickListener {
    public DelegatingClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TourSetupScreen.onTourDialogClick(dialogInterface, i);
    }

    public DelegatingClickListener(int i) {}
}
