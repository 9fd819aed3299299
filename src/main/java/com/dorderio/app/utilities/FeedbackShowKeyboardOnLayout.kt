/*
 * Resolves the handler's referenced context to an activity and shows the keyboard for the stored
 * field, skipping it if either is null.
 */
package com.dorderio.app.utilities

import android.widget.EditText
import com.dorderio.core.base.findActivity

internal class FeedbackShowKeyboardOnLayout(
    private val handler: FeedbackMaoniHandler,
    private val thisOnLaidOut: EditText
) : () -> Unit {
    override fun invoke() {
        handler.contextReference?.get()?.findActivity()?.showKeyboard(thisOnLaidOut)
    }
}
