package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/** A way to ship a print order to its address, with its price and delivery time in business days. */
data class ShippingMethod(
    val id: String? = null,
    val title: String? = null,
    val name: String? = null,
    val price: Double? = null,
    val minDays: Int? = null,
    val maxDays: Int? = null,
    /** The server's promise of this price for the order: it is paid for with it. */
    @SerializedName("promise_uid") val printOrderUid: String? = null
) {
    /** The same way of shipping as [other] (its price may have changed). */
    fun matches(other: ShippingMethod?): Boolean = other != null && id != null && id == other.id
}
