/*
 * Keeps the generic type List<Purchase> so Gson can deserialize purchase lists.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.Purchase
import com.google.gson.reflect.TypeToken

internal class PurchaseListTypeToken : TypeToken<List<Purchase>>()
