/*
 * Builds the alert for known cancellation errors: one error per line, with any links Linkify.ALL
 * recognises turned into spans, and an OK button with a no-op listener.
 */
package com.dorderio.app.activity

import android.text.SpannableString
import android.text.util.Linkify
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

internal class KnownErrorsAlert(private val knownErrors: Set<String>) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<AlertDialog>) {
        alert.message = SpannableString(knownErrors.joinToString("\n")).apply {
            Linkify.addLinks(this, Linkify.ALL)
        }
        okButton(alert, DialogCloseListener)
    }
}
