/*
 * Adapts the Play Billing acknowledge-purchase callback by forwarding each BillingResult unchanged
 * to BillingHelper.onPurchaseAcknowledged. The listener holds no fields, so it carries no state
 * between callbacks.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class BillingAcknowledgeListener implements AcknowledgePurchaseResponseListener {
  public BillingAcknowledgeListener() {}

  @Override // com.android.billingclient.api.AcknowledgePurchaseResponseListener
  public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    BillingHelper.onPurchaseAcknowledged(billingResult);
  }

  public BillingAcknowledgeListener(int i) {}
}
