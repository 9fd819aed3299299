/*
 * Configures an alert builder by passing an empty block to onDismiss, so dismissal adds no extra
 * action.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onDismiss

object CantProcessRequestAlert : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.onDismiss {

        }
    }
}
