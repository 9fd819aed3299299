/*
 * Supplies a SKU: the SKU of the activity's current details if there are any, otherwise a
 * fallback.
 */
package com.dorderio.app.activity

internal class DefaultSkuFunction(private val activity: ScrollableUpgradeOfferActivity) : () -> String {
  /**
   * When isYearly is true, the yearly discount id goes to fallbackSku; otherwise the monthly one
   * does.
   */
  override fun invoke(): String { return ScrollableUpgradeOfferActivity.currentDetails(activity)?.sku ?:
    activity.fallbackSku(if (ScrollableUpgradeOfferActivity.isYearly(activity)) "com.dorderio.pro.yearly.discount.2" else "com.dorderio.pro.monthly.discount.1") }
}
