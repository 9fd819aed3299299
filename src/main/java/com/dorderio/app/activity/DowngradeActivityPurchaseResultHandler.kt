package com.dorderio.app.activity

import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.executeAction
import com.dorderio.app.utilities.isSuccess
import com.dorderio.app.utilities.runIfOnlineContext
import com.dorderio.core.util.restart
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Runs the purchased action only when the activity can continue and the result succeeded, and
 * otherwise releases the billing helper and restarts.
 */
internal class DowngradeActivityPurchaseResultHandler(private val activity: DowngradeActivity, private val iab: BillingHelper) : Lambda<Unit>(1), Function1<com.android.billingclient.api.BillingResult, Unit> {
    override fun invoke(billingResult: com.android.billingclient.api.BillingResult) {
        with (activity) {
            if (canContinue() && billingResult.isSuccess)
                executeAction(action = DowngradeActivityPurchasedAction(this, iab))
            else {
                // A failed result during a transaction also schedules
                // DowngradeActivityKeepSubscription through runIfOnlineContext with no completion.
                if (!billingResult.isSuccess && isInTransaction)
                    runIfOnlineContext(DowngradeActivityKeepSubscription(this, billingResult, null))

                // Release comes before restart on every other path, including a successful result
                // when canContinue is false.
                iab.release()
                restart()
            }
        }
    }
}
