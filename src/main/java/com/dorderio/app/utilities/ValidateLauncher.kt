/*
 * Starts server validation of a Stripe setup intent for one product in a coroutine on the host
 * activity's lifecycle scope. Nothing is launched without a host activity, and the coroutine is
 * cancelled when that lifecycle is destroyed.
 */
package com.dorderio.app.utilities

import androidx.lifecycle.lifecycleScope
import com.stripe.android.model.SetupIntent
import kotlinx.coroutines.launch

class ValidateLauncher(
    private val iab: SubscriptionIab,
    private val setupIntent: SetupIntent,
    private val product: String
) : () -> Unit {
    override fun invoke() {
        iab.hostActivity()?.let { activity ->
            activity.lifecycleScope.launch {
                iab.validateOnServer(setupIntent, product)
            }
        }
    }
}
