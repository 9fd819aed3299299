/*
 * A dialog callback whose invocation does nothing; noOp is one shared instance that can be reused
 * across dialogs.
 */
package com.dorderio.app.model

import android.content.DialogInterface

class DeletePdfProjectCancel : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onCancelClicked(it)
    }

    fun onCancelClicked(it: DialogInterface) { }

    companion object {
        val noOp = DeletePdfProjectCancel()
    }
}
