/*
 * Builds the revoke-follow-request alert: its yes button calls SetupProfileYesClick, which revokes
 * the request through the shared FriendProjects, and its no button calls SetupProfileNoClick,
 * whose click handler is empty.
 */
package com.dorderio.app.fragments

import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

internal class SetupProfileAlert(
    private val projects: FriendProjects
): (AlertBuilder<out androidx.appcompat.app.AlertDialog>) -> Unit {
    /**
     * Being a function type lets the instance be passed wherever an alert-configuring lambda is
     * expected.
     */
    override fun invoke(alertCompat: AlertBuilder<out androidx.appcompat.app.AlertDialog>) {
        configureAlert(alertCompat)
    }

    private fun configureAlert(alertCompat: AlertBuilder<out androidx.appcompat.app.AlertDialog>) {
        alertCompat.positiveButton(R.string.yes, SetupProfileYesClick(projects))
        alertCompat.negativeButton(R.string.no, SetupProfileNoClick)
    }
}
