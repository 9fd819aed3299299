/*
 * Cancel-button handler whose empty body runs no action of its own.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

object ConfirmFullDownloadCancel : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {}
}
