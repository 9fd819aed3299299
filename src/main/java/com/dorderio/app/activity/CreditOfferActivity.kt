package com.dorderio.app.activity

import com.dorderio.app.utilities.CreditsIab
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

/**
 * A credit offer ("OFFER": the offer as JSON, "argReason": what led here): the credit packs, offered
 * by a campaign's link or when a premium template needs more credit than the user has. A store that
 * can't be set up cancels the setup and tells the user (CreditOfferSetupFailure).
 */
class CreditOfferActivity : CreditPacksActivity() {
    /** Drops the store connection being set up. */
    fun cancelSetup() {
        (currentScreen() as? CreditsIab)?.closeBilling()
    }

    fun showSetupError() {
        alertCompat(R.string.google_sign_in_unavailable_description) { okButton() }.showDialog()
    }
}
