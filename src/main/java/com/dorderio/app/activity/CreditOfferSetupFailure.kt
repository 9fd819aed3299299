/*
 * When invoked, calls cancelSetup and then showSetupError on the held activity, in that order.
 */
package com.dorderio.app.activity

private class CreditOfferSetupFailure(private val activity: CreditOfferActivity) : () -> Unit {
    override fun invoke() {
        activity.cancelSetup()
        activity.showSetupError()
    }
}
