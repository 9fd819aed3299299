/*
 * Sets up an alert that lists known error strings one per line, makes any links clickable, and
 * adds an OK button that does nothing.
 */
package com.dorderio.app.activity.main

import android.text.SpannableString
import android.text.util.Linkify

import androidx.appcompat.app.AlertDialog

import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.okButton

internal class KnownErrorsAlert(private val knownErrors: Set<String>) : (@ParameterName("alertCompat") AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        // Linkify needs a Spannable, so the joined text is wrapped before links are added.
        SpannableString(knownErrors.joinToString("\n")).let { s ->
            Linkify.addLinks(s, Linkify.ALL)

            alertCompat.setMessage(s)
        }

        alertCompat.okButton(ExecuteDeleteDoNothing)
    }
}
