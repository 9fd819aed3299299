/*
 * Wraps a call that shows the soft keyboard for the given text field in the login activity.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.dorderio.app.utilities.showKeyboard

internal class LoginLaidOutAction(

        private val activity: LoginActivity,
        private val text: EditText
) : () -> Unit {
    override fun invoke() {
        activity.showKeyboard(text)
    }
}
