package com.dorderio.app.model

/** Media that may need a licence: a paid or subscription-included stock item and its purchase. */
interface Licenseable {
    val licenseId: String?
    var paid: Boolean
    var includedInSubscription: Boolean
    var purchaseJson: String?
    var willReplaceSvgId: String?
}
