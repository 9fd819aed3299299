/*
 * Settles a credit-pack purchase once the current credit is known. If the credit has risen above
 * originalCredit, the purchase is consumed and the reward screen opens at once, without waiting
 * for the consume callback. Otherwise the purchase stays unconsumed and decrementPending runs
 * immediately.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.utilities.SessionListener.Companion.decrementPending
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.newIntentForClass

internal class CreditCheckHandler(
    private val originalCredit: Int,
    private val iab: BillingHelper,
    private val purchase: Purchase,
    private val activity: Activity,
    private val waiting: Array<Int?>
) : (Int?) -> Unit {

    override fun invoke(credit: Int?) {
        // With originalCredit 5, a credit of 7 consumes the purchase. A credit of 5 or 3 is
        // reported as an error, and null only decrements.
        if (credit != null && credit > originalCredit) {
            iab.consume(purchase) { result, _ ->
                result.handleConsumption
                decrementPending(waiting, iab)
            }

            activity.startActivity(newIntentForClass(activity, CreditRewardActivity::class.java))
        } else {
            if (credit != null)
                ErrorReporter.report(Exception("No credit gained after buying credit pack, purchase was not consumed and will be auto refunded, WAS $originalCredit, IS $credit"))

            decrementPending(waiting, iab)
        }
    }
}
