/*
 * Configures an alert so its positive button drops every unsupported LinkedIn company page from
 * both the activity's targets and its displayed items; the analytics event is recorded when the
 * alert is configured, not when the button is pressed.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

internal class LinkedInBlockedAlert(private val activity: SchedulePostActivity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.positiveButton(R.string.remove) {
            activity.targets.removeAll { SchedulePostActivity.isUnsupportedLinkedInCompanyPage(it) }
            activity.removeItems { SchedulePostActivity.isUnsupportedLinkedInCompanyPage(it) }
        }

        Analytics.track("LinkedIn company page blocked")
    }
}
