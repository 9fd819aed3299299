/*
 * Singleton function object that returns a purchase's skus list.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

object SkusGetter : (Purchase) -> ArrayList<String> {
    override fun invoke(p1: Purchase) = p1.skus
}
