package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the email dialog's validated button to SetupEmailValidation; the int argument is unused.
 */
public final class SetupEmailValidationValidatedClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationValidatedClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onValidatedClick(dialogInterface, i);
    }

    public SetupEmailValidationValidatedClickListener(int i) {}
}
