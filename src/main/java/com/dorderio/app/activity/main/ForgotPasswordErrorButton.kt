package com.dorderio.app.activity.main

import android.content.DialogInterface

// The button needs no action of its own
internal object ForgotPasswordErrorButton : (DialogInterface) -> Unit {
    /**
     * The empty body means a click on OK runs nothing extra.
     */
    override fun invoke(dialog: DialogInterface) {}
}
