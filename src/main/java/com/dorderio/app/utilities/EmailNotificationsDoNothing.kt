/*
 * Dialog handler that ignores its dialog argument and performs no action.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private object EmailNotificationsDoNothing : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
