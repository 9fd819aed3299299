/*
 * Sets up an alert builder for a failed save. The positive button retries the save through the
 * parent's activity. A help action that reports a saving issue appears only when the network was
 * always available and never slow. Otherwise the outcome is logged with the network status
 * captured when the dialog was built.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.log

internal class NetworkErrorDialog(
    private val parent: NetworkStatusListener,
    private val networkAlwaysAvailable: Boolean,
    private val networkEverSlow: Boolean,
    private val networkStatus: String
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(it: AlertBuilder<AlertDialog>) {
        buildNetworkErrorDialog(it)
    }

    private fun buildNetworkErrorDialog(dialog: AlertBuilder<AlertDialog>) {
        dialog.apply {
            positiveButton(R.string.save) {
                parent.activity.retrySave()
            }

            // Both flags must hold. For example, a network that was always available but was once
            // slow takes the logging branch, so no help action is added.
            if (networkAlwaysAvailable && !networkEverSlow) {
                neutralPressed(R.string.help) {
                    parent.activity.reportIssue("saving_issue")
                }
            } else {
                log("User blocked from contacting us with saving_issue, network status $networkStatus".let {
                    // The activity's current status is appended only when it differs from the
                    // stored status, so the log shows any change since construction.
                    if (networkStatus != parent.activity.currentNetworkStatus()) it + " changed from ${parent.activity.currentNetworkStatus()}" else it
                })
            }
        }
    }
}
