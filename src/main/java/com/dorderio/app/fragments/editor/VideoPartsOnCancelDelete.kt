/*
 * Supplies a dialog cancel callback that ignores the dialog and does nothing.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

object VideoPartsOnCancelDelete {
    val onCancel = { it: DialogInterface -> }
}
