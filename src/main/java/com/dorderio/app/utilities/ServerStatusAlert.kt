/*
 * Configures an error alert: it always adds an OK button, and for an error with code 503 it also
 * adds a contact-support button that sends the server-status reason.
 */
package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.ErrorInfo
import com.dorderio.core.base.formatString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.ErrorEvent
import com.dorderio.core.util.okButton
import com.dorderio.pdf.R

class ServerStatusAlert(private val event: ErrorEvent<*>, private val activity: Activity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.okButton { }

        // The cast throws ClassCastException for any ErrorEvent that is not an ErrorInfo.
        if ((event as ErrorInfo).code == 503) {
            alertCompat.negativeButton(formatString(R.string.contact_s, Constants.supportContact)) {
                activity.contactSupport {
                    it.put("reason", "server_downtime")
                    it.put("server_status_check_reason", (event as ErrorInfo).reason)
                }
            }
        }
    }
}
