/*
 * Passes the stored credit licenses to LicensePayment with a flag that is true only when the
 * received Int is null; the number itself is never used.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem

class CreditLicensesUpdater(private val payment: LicensePayment, private val creditBasedLicenses: List<MediaItem>) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        payment.updateCreditLicenses(creditBasedLicenses, it == null)
    }
}
