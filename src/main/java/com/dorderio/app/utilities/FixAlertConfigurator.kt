/*
 * Alert configurator that adds a neutral fix button, which opens payment methods through
 * FixClickListener, and a cancel button whose listener does nothing.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.pdf.R

class FixAlertConfigurator(private val iab: Iab) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.neutralButton(R.string.fix, FixClickListener(iab))
        alertCompat.cancelButton(CancelClickListener)
    }
}
