/*
 * Sets up the buttons of an alert about a missing font. An uploadable family gets an auto-fix
 * button, which calls the picker's autoFix with the stored expand flag and false, and a cancel
 * button that does nothing more. Any other family gets only an OK button.
 */
package com.dorderio.app.fragments.editor

import androidx.appcompat.app.AlertDialog

import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.GoogleFontFamily as UploadableFontFamily
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.okButton
import com.dorderio.pdf.R

internal class MissingFontAlert(private val item: FontFamily, private val picker: FontPicker, private val expand: Boolean) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        if (item is UploadableFontFamily) {
            alert.positiveButton(R.string.auto_fix) {
                picker.autoFix(item, expand, false)
            }

            alert.cancelButton { }
        } else {
            alert.okButton { }
        }
    }
}
