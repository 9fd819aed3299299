/*
 * Forwards each Play Billing consume response, the BillingResult together with its purchase token,
 * unchanged to BillingHelper.onPurchaseConsumed. The listener holds no fields of its own.
 */
package com.dorderio.app.utilities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public final class BillingConsumeListener implements ConsumeResponseListener {
  public BillingConsumeListener() {}

  @Override // com.android.billingclient.api.ConsumeResponseListener
  public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    BillingHelper.onPurchaseConsumed(billingResult, purchaseToken);
  }

  public BillingConsumeListener(int i) {}
}
