/*
 * Negative-button handler for the revoke alert; clicking it runs no action of its own.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

internal object SetupProfileNoClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        onClick(dialog)
    }

    fun onClick(it: DialogInterface) { }
}
