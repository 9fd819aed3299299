package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the third email dialog to SetupEmailValidation; the int constructor argument is
 * unused.
 */
public final class SetupEmailValidationThirdClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationThirdClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onThirdEmailDialogClick(dialogInterface, i);
    }

    public SetupEmailValidationThirdClickListener(int i) {}
}
