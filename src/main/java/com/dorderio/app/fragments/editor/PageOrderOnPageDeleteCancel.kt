/*
 * Cancel callback for the page-delete dialog; invoking it does nothing.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

internal object PageOrderOnPageDeleteCancel : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {}
}
