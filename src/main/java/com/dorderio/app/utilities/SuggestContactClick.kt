/*
 * Wraps a contact action as a DialogInterface callback that ignores the dialog argument.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

private class SuggestContactClick(
    private val onContactClick: () -> Unit
) : Function1<DialogInterface, Unit> {
    override operator fun invoke(it: DialogInterface) {
        onContactClick()
    }
}
