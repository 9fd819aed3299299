package com.dorderio.app.utilities

/** The store's products this app sells one-off: the small, medium and large credit packs. */
object IabProducts {
    val inAppPurchaseSkuIds: List<String> = listOf("credits.1.1", "credits.2.1", "credits.3.1")
}
