/*
 * Decides whether a pending purchase action runs. After a successful setup it records the billing
 * flavor and checks for a subscription: cancelled or on-hold products, or a missing retaining
 * subscriber under company customization, still run the action, while any other subscriber is
 * marked unlocked. Without a confirmed subscription it shows a no-connection message if the user
 * must go online, and otherwise runs the action.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.ErrorReporter

private class IfNotUnlockedCheck(
    private val iab: SubscriptionIab,

    private val action: () -> Unit
) : suspend (Boolean) -> Unit {

    override suspend operator fun invoke(success: Boolean) {
        if (success)
            iab.iabFlavor = getIabFlavor()

        // Every subscription branch below requires this, so a failed setup skips all of them.
        val checked = success && iab.hasSubscriptionCheck()

        if (checked && iab.cancelledProducts().isNotEmpty()) {
            ErrorReporter.log("${iab.logTag} check subscription cancelled, executing action")
            action()
            return
        } else if (checked && iab.accountHoldProducts().isNotEmpty()) {
            ErrorReporter.log("${iab.logTag} check account hold, executing action")
            action()
            return
        } else if (checked && iab.isCompanyCustomizationEnabled() && iab.retainingSubscriber() == null) {
            ErrorReporter.log("${iab.logTag} check retaining subscriber, executing action")
            action()
            return
        } else if (checked) {
            ErrorReporter.log("${iab.logTag} check already unlocked, cancelling action")
            iab.toolbarActivity.showLoading()
            iab.unlocked = true
        } else if (iab.toolbarActivity.userNeedsToGoOnline()) {
            ErrorReporter.log("${iab.logTag} check no connection, cancelling action")
            iab.showNoConnectionMessage()
        } else {
            ErrorReporter.log("${iab.logTag} check locked, executing action")
            action()
        }
    }
}
