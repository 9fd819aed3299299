package com.dorderio.app.fragments

import android.content.DialogInterface

/**
 * Shared no-op dialog callback for places where a listener is required.
 */
object TeamDoNothing : (DialogInterface) -> Unit {
    // Dismissing the dialog needs no further action
    override fun invoke(it: DialogInterface) {
    }
}
