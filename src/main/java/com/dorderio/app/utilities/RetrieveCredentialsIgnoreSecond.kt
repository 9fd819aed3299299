/*
 * No-op dialog callback; invoking it leaves the dialog untouched.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object RetrieveCredentialsIgnoreSecond : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {}
}
