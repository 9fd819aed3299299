/*
 * Carries the full List<Purchase> type to Gson despite generic erasure.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.google.gson.reflect.TypeToken

class PurchaseListTypeToken : TypeToken<List<Purchase>>()
