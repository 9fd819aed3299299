/*
 * Configures an alert builder with an update-now positive button whose click runs
 * FeedbackUpdateNowListener with the held activity.
 */
package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

private class FeedbackUpdateButton(private val activity: Activity) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<AlertDialog>) {
        alertCompat.positiveButton(R.string.update_now, FeedbackUpdateNowListener(activity))
    }
}
