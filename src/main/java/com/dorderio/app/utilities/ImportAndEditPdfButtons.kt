/*
 * Adds a positive create-account button and a neutral sign-in button to an alert builder; both
 * click bodies are empty.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

private object ImportAndEditPdfButtons : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<AlertDialog>) {
        alertCompat.positiveButton(R.string.create_account) {
        }

        alertCompat.neutralButton(R.string.sign_in) {
        }
    }
}
