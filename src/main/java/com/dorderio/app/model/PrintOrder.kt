package com.dorderio.app.model

/**
 * A print order for a design: passed along as the data of the cmdPrintPdfDownloaded event once its
 * print-ready PDF is downloaded. Its [item] names the pages that are printed.
 */
class PrintOrder {
    var id: Long = 0
    var item: Item? = null
    var options: PrintOptions? = null

    /** The ids of the design's pages the order prints, in order. */
    var pages: MutableList<Long>? = null

    /** The order's offer ran out, and it has to be asked for again. */
    var expired = false

    /** The delivery address the order was last given. */
    var addressId: Long? = null
    var shippingAddressId: Long? = null
    var billingAddressId: Long? = null
    var billingAddress: AddressAndOrder? = null

    /** The price of the prints before shipping, its tax and currency, as the server quoted them. */
    var currencyInfo: CurrencyInfo? = null

    var productType: String? = null
    var subProductType: String? = null
    var size: String? = null
    var paperSize: String? = null
    var paperType: String? = null
    var coating: String? = null
    var color: String? = null
    var sideType: String? = null
    var quantity: Int? = null

    /** [subProductType] and [coating] under the names the options step sets. */
    var subProduct: String?
        get() = subProductType
        set(value) { subProductType = value }
    var coatingType: String?
        get() = coating
        set(value) { coating = value }

    class CurrencyInfo {
        var price: Double? = null
        var tax: Double? = null
        var currencyCode: String? = null
    }

    /** What the order prints: the ids of its pages. */
    class Item {
        var ids: List<Int>? = null

        /** The ids of the pages printed, as the design's page ids. */
        fun pageIds(): List<Long>? = ids?.map { it.toLong() }
    }

    /** What the order prints (its [item]). */
    fun details(): Item? = item

    /** The order's id and its product's, once the server made the order. */
    var orderId: String? = null
    var productId: String? = null

    /** The design the order prints, and the buyer's entries. */
    var details: Details? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    var companyName: String? = null
    var comment: String? = null

    class Details {
        var designId: String? = null
        var designTitle: String? = null
    }
}
