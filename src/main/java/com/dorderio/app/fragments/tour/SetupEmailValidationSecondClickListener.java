package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the second email dialog to SetupEmailValidation; the int constructor argument
 * is unused.
 */
public final class SetupEmailValidationSecondClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationSecondClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onSecondEmailDialogClick(dialogInterface, i);
    }

    public SetupEmailValidationSecondClickListener(int i) {}
}
