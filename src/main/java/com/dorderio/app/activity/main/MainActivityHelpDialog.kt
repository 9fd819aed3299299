/*
 * Adds two actions to an alert. The positive Help button opens the help page and the neutral
 * button opens settings, and each path then finishes the main activity.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.neutralButton
import com.dorderio.pdf.R

internal class MainActivityHelpDialog(private val activity: MainActivity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.positiveButton(R.string.help, MainActivityOpenHelpPage(activity))
        alert.neutralButton(MainActivityOpenSettingsFromHelp(activity))
    }
}
