/*
 * Dialog callback that accepts a dialog interface and does nothing with it.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object IgnoreDialog : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
    }
}
