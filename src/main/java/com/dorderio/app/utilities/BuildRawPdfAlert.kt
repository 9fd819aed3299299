/*
 * Sets up an alert for a raw PDF. Dismissing it runs the no-op AcknowledgeDismiss. The positive
 * button is labelled with the formatted support contact. Clicking it opens a support request
 * through a ContactSupportListener, which is created once each time buildAlert runs.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formatString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onDismiss
import com.dorderio.pdf.R

class BuildRawPdfAlert(private val activity: ToolbarActivity) {
    fun buildAlert(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.apply {
            onDismiss(AcknowledgeDismiss)
            positiveButton(formatString(R.string.contact_s, Constants.supportContact), ContactSupportListener(activity)::contactSupport)
        }
    }
}
