/*
 * Adds two buttons to an alert. Proceed launches the file picker from the fragment with the stored
 * intent and request code, and cancel runs an empty action.
 */
package com.dorderio.app.utilities

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.pdf.R

class RequestFileAlertConfigurator(
    private val fragment: Fragment,
    private val intent: Intent,
    private val requestCode: Int
) {
    fun configureAlert(alert: AlertBuilder<out AlertDialog>) {
        alert.positiveButton(R.string.proceed) {
            launchFilePicker(fragment, intent, requestCode, true)
        }

        alert.cancelButton {}
    }
}
