/*
 * OK-button handler with an empty body, so pressing OK triggers nothing else.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface

object OnDownloadOk : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {}
}
