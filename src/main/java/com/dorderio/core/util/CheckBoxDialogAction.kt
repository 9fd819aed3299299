/*
 * Dialog callback that ignores the dialog it receives and does nothing.
 */
package com.dorderio.core.util

import android.content.DialogInterface

val CHECK_BOX_DIALOG_ACTION: (DialogInterface) -> Unit = {}
