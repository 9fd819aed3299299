package com.dorderio.app.activity.main

import android.content.DialogInterface

// The OK of the "email sent" dialog only closes it
internal object ForgotPasswordSuccessDialogButton : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
