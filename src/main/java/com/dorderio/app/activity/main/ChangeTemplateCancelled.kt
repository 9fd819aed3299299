/*
 * Cancel-button callback that only writes a debug log line and changes nothing.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.d

internal object ChangeTemplateCancelled : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        d("Editor: Change template reset msg pressed no")
    }
}
