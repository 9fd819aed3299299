/*
 * Suspending action that asks LicensePayment to obtain licenses for the captured media items only,
 * passing no images.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem

class ObtainLicensesAction(private val payment: LicensePayment, private val licenseablesIncludedInUpsellOrPayableWithCredits: List<MediaItem>) {
    suspend operator fun invoke() {
        payment.obtainLicensesSuspend(imagesUsed = null, licenseablesUsed = licenseablesIncludedInUpsellOrPayableWithCredits)
    }
}
