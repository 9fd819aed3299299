/*
 * Holds a LicensePayment, its assets grouped by license id, the asset list and the request params,
 * and passes them to processAssets when invoked.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.BrandKitItem
import org.json.JSONObject

private class LicensePaymentAssetsAction(private val payment: LicensePayment, private val assetsByLicenseId: Map<String, Set<BrandKitItem>>, private val assets: List<BrandKitItem>, private val joParams: JSONObject) : () -> Unit {
    override fun invoke() {
        payment.processAssets(assetsByLicenseId, assets, joParams)
    }
}
