/*
 * Clears the shared boolean flag whenever the dialog it is attached to is dismissed.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

class DismissFlagListener(val flag: Ref.BooleanRef) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        flag.element = false
    }
}
