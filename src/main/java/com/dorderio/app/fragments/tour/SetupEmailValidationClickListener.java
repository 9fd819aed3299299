package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the first email dialog to SetupEmailValidation; the int argument is unused.
 */
public final class SetupEmailValidationClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onFirstEmailDialogClick(dialogInterface, i);
    }

    public SetupEmailValidationClickListener(int i) {}
}
