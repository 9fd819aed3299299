/*
 * Debounces text input by waiting 300 ms before dispatching TextChanged.
 */
package com.dorderio.app.fragments

import android.widget.EditText
import com.dorderio.app.viewmodel.qrcode.QrViewAction
import com.dorderio.app.viewmodel.qrcode.QrViewTextField
import com.dorderio.core.util.textOf
import kotlinx.coroutines.delay

internal suspend fun QrCode.dispatchDelayedSearch(
    query: String,
    editText: EditText,
    key: QrViewTextField,
    s: CharSequence
) {
    while (true) {
        delay(300L)
        // The action is sent only if the field still shows the query that started the wait, so a
        // newer keystroke makes this wait drop out.
        if (query == textOf(editText))
            actions.dispatch(QrViewAction.TextChanged(key, s.toString()))
        return
    }
}
