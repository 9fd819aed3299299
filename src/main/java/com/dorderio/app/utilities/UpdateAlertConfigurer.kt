/*
 * Callable that adds two buttons to an update alert, with the activity it holds used as the target
 * for the positive action.
 */
package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

class UpdateAlertConfigurer(private val activity: Activity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.positiveButton(R.string.update_now) {
            activity.openStoreListing()
        }

        // The empty handler adds the button without giving it any action of its own.
        alert.negativeButton(R.string.update_later) { }
    }
}
