/*
 * Adds actions to the upgrade alert. The positive button either offers an upgrade or opens billing
 * help, and the neutral button always opens settings, after which the main activity finishes.
 */
package com.dorderio.app.activity.main

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Company
import com.dorderio.app.utilities.Constants
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.neutralButton
import com.dorderio.pdf.R

internal class MainActivityUpgradeDialog(private val activeCompany: Company, private val limit: Int, private val activity: MainActivity) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        // Upgrade is offered only for an unlicensed company with an expiry whose limit is at most
        // one above Constants.limit(). For example, with Constants.limit() = 5, a limit of 6
        // qualifies but 7 goes to billing help.
        if (!activeCompany.isLicensed && activeCompany.hasExpiry() && limit <= Constants.limit() + 1)
            alert.positiveButton(R.string.upgrade, MainActivityShowExpiryNotice(activity))
        else
            alert.positiveButton(R.string.help, MainActivityOpenBillingHelp(activity))

        alert.neutralButton(MainActivityOpenSettings(activity))
    }
}
