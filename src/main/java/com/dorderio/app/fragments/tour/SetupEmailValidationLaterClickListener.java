package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the email dialog's Later button to SetupEmailValidation; the int constructor argument is
 * unused.
 */
public final class SetupEmailValidationLaterClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationLaterClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onLaterClick(dialogInterface, i);
    }

    public SetupEmailValidationLaterClickListener(int i) {}
}
