package com.dorderio.app.fragments.tour;

import android.content.DialogInterface;

/**
 * Routes clicks on the email dialog's open-email-app button to SetupEmailValidation; the int constructor argument
 * is unused.
 */
public final class SetupEmailValidationOpenEmailAppClickListener implements DialogInterface.OnClickListener {
    public SetupEmailValidationOpenEmailAppClickListener() {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SetupEmailValidation.onOpenEmailAppClick(dialogInterface, i);
    }

    public SetupEmailValidationOpenEmailAppClickListener(int i) {}
}
