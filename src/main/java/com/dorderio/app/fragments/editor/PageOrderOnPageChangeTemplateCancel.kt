/*
 * Negative-button handler for the change-template reset dialog; it only logs the refusal and
 * changes nothing.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import com.dorderio.core.util.log

object PageOrderOnPageChangeTemplateCancel : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) { log("PageOrder: Change template reset msg pressed no") }
    }
