/*
 * Configures a sign-up alert with an empty dismiss handler and a neutral "do this later" button
 * that stores a deferral flag in preferences, then calls deferSignUp with false.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onDismiss
import com.dorderio.pdf.R

class SignUpDeferDialog(
    private val purchase: Purchase,
    private val deferSignUp: (enabled: Boolean) -> Unit
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.onDismiss {

        }
        alertCompat.neutralButton(R.string.do_this_later) {
            // The key embeds the value returned by c(), so each value gets its own flag; a null
            // result skips the write, but deferSignUp still runs.
            purchase.c()?.let { email ->
                getPreferences().putBoolean("prefsKeyPurchaseValidationDeferredFor_$email", true)
            }

            deferSignUp(false)
        }
    }
}
