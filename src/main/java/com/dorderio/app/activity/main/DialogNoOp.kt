/*
 * Dialog callback that ignores its argument and does nothing when invoked.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object DialogNoOp : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) { }
}
