/*
 * Extension functions that compute and show a print order's price and description.
 * fillMissingFields carries this order's options into an updated order wherever that order left
 * them null. getTotalPrice combines price, tax, discount and shipping. bindPriceDetails uses
 * getTotalPrice and the shared applyDiscount helper to fill the price, discount, tax and shipping
 * views. bindOrderSummary builds the quantity and description texts from localized option labels.
 */
package com.dorderio.app.activity.main

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.currencyFormatter
import com.dorderio.app.utilities.locale
import com.dorderio.core.base.currentLocale
import com.dorderio.core.base.getIdentifier
import com.dorderio.core.base.getQuantityString
import com.dorderio.core.base.getString
import com.dorderio.core.base.intToString
import com.dorderio.core.util.percentSign
import com.dorderio.core.util.runCatchingToNotify
import com.dorderio.pdf.R

/**
 * Keeps (100 − discountPercent) percent of the value, so 40.0.applyDiscount(25) gives 30.0 and a
 * discount of 0 leaves it unchanged.
 */
fun Double.applyDiscount(discountPercent: Int) =
    this * (100 - discountPercent) / 100.0

/**
 * Only fields that are null on updatedOrder are filled, taking values from this order. Fields
 * updatedOrder already set are kept, and this order is not modified.
 */
fun PrintOrder.fillMissingFields(updatedOrder: PrintOrder) {
    if (updatedOrder.subProductType == null) updatedOrder.subProductType = subProductType
    if (updatedOrder.coating == null) updatedOrder.coating = coating
    if (updatedOrder.color == null) updatedOrder.color = color
    if (updatedOrder.size == null) updatedOrder.size = size
    if (updatedOrder.paperSize == null) updatedOrder.paperSize = paperSize
    if (updatedOrder.paperType == null) updatedOrder.paperType = paperType
    if (updatedOrder.sideType == null) updatedOrder.sideType = sideType
    if (updatedOrder.quantity == null) updatedOrder.quantity = quantity
}

/**
 * Returns null when the base price or the shipping method is missing. Otherwise it discounts price
 * plus tax, counting missing tax as 0, then adds shipping undiscounted. For example, price 20, tax
 * 4, 25% off and shipping 5 give 24 × 0.75 + 5 = 23.0.
 */
fun PrintOrder.getTotalPrice(shippingMethod: ShippingMethod?, discountPercent: Int): Double? {
    val price = currencyInfo?.price

    return if (
        price == null ||
        shippingMethod == null
    )
        null
    else (price + (currencyInfo?.tax ?: 0.0)).applyDiscount(discountPercent)
        .plus(shippingMethod.price ?: 0.0)
}

@SuppressLint("SetTextI18n")
fun PrintOrder.bindOrderSummary(tvQuantity: TextView, tvDescription: TextView) {
    // tvQuantityText stays null unless a product-specific resource is found. showSubProductType
    // decides whether the generic product, sub-product and side labels are appended later.
    var tvQuantityText: String? = null
    var showSubProductType = true

    tvDescription.text = buildString {
        productType?.runCatchingToNotify {
            // The resource name is the product type with hyphens turned into underscores. Only
            // whether a non-zero id comes back is used, and a result of 0 keeps the generic
            // layout.
            getIdentifier("order_printsub_product_type${productType!!.replace('-', '_')}", "string").let {
                if (it == 0)
                    null
                else {
                    // In the product-specific case, the description starts with the sub-product
                    // label and the quantity text becomes the formatted quantity, "×", then the
                    // product type.
                    showSubProductType = false
                    PrintOptions.Type.SUB_PRODUCT_TYPE.format(subProductType, locale)?.let { append(it) }
                    tvQuantityText = "${PrintOptions.Type.QUANTITY.format(
                        (quantity ?: 0).toString(),
                        locale
                    )} × ${
                        PrintOptions.Type.PRODUCT_TYPE.format(
                            productType,
                            locale
                        )
                    }"
                    true
                }
            }
        }

        // Without a product-specific quantity text, this falls back to the plural copies string,
        // treating a null quantity as 0.
        tvQuantity.text = tvQuantityText ?: getQuantityString(R.plurals.p_copies, quantity ?: 0)

        // Each label is appended only when its format returns non-null. Labels after the first go
        // through the syntax_enumeration resource.
        if (showSubProductType) {
            PrintOptions.Type.PRODUCT_TYPE.format(productType, locale)?.let { append(it) }
            PrintOptions.Type.SUB_PRODUCT_TYPE.format(subProductType, locale)?.let {
                append(getString(R.string.syntax_enumeration, it))
            }
        }

        PrintOptions.Type.SIZE.format(size, locale)?.let {
            append(getString(R.string.syntax_enumeration, it))
        }
        PrintOptions.Type.PAPER_SIZE.format(paperSize, locale)?.let {
            append(getString(R.string.syntax_enumeration, it))
        }
        PrintOptions.Type.PAPER_TYPE.format(paperType, locale)?.let {
            append(getString(R.string.syntax_enumeration, it))
        }
        PrintOptions.Type.COATING_TYPE.format(coating, locale)?.let {
            append(getString(R.string.syntax_enumeration, it))
        }
        PrintOptions.Type.COLOR.format(color, locale)?.let {
            append(getString(R.string.syntax_enumeration, it))
        }

        // The side type is shown only in the generic case, after color.
        if (showSubProductType)
            PrintOptions.Type.SIDE_TYPE.format(sideType, locale)?.let {
                append(getString(R.string.syntax_enumeration, it))
            }
    }
}

/**
 * @param [discountCode] Non-null if a code was supplied, whether or not it gave a discount.
 */
@SuppressLint("SetTextI18n")
fun PrintOrder.bindPriceDetails(
    shippingMethod: ShippingMethod?,
    discountCode: String? = null,
    discountPercent: Int,
    tvProductPrice: TextView,
    tvDiscountAmount: TextView,
    tvDiscount: TextView,
    tvTaxAmount: TextView,
    tvTax: TextView,
    tvShippingMethod: TextView,
    tvShippingPrice: TextView,
    tvShippingTime: TextView,
    vararg tvPrice: TextView
) = with (currencyFormatter(currencyInfo?.currencyCode)) {
    // All amounts use the formatter for the order's currency code. A missing price leaves the
    // product price text null.
    tvProductPrice.text = currencyInfo?.price?.let { format(it) }
    (tvDiscountAmount.parent as? View)?.visibility = if (discountCode != null) View.VISIBLE else View.GONE
    // The discount row shows whenever a code was given, but the percentage label shows only when
    // that code gave a positive discount.
    tvDiscount.visibility = if (discountCode != null && discountPercent > 0) View.VISIBLE else View.GONE
    // With no positive discount, the amount cell shows the code itself. Otherwise it shows minus
    // that share of the base price, so price 40 at 25% formats −10.0.
    tvDiscountAmount.text = when {
        discountPercent <= 0 -> discountCode
        else -> currencyInfo?.price?.times(-discountPercent)?.div(100)?.let { format(it) }
    }
    tvDiscount.text = discountCode?.let {
        getString(
            R.string.s1_s2_in_brackets,
            intToString(-discountPercent) + percentSign(currentLocale),
            discountCode
        )
    }

    tvTaxAmount.text = currencyInfo?.let {
        val tax = it.tax
        val price = it.price
        // The tax row shows only when price and tax both exist and tax is positive. With no
        // currencyInfo, the visibility is left unchanged and the text becomes null.
        val validPrice = price != null && tax != null && tax > 0.0

        (tvTaxAmount.parent as? View)?.visibility = if (validPrice) View.VISIBLE else View.GONE
        tvTax.visibility = if (validPrice) View.VISIBLE else View.GONE

        tax?.takeIf { validPrice }?.let { taxValue ->
            tvTax.text = price?.let { price -> "%.1f".format(taxValue.div(price).times(100)) + percentSign(currentLocale) }
            format(taxValue.applyDiscount(discountPercent))
        }
    }

    tvShippingMethod.text = shippingMethod?.name
        ?: getString(R.string.delivery)
    // A null shipping method shows the generic delivery label and "--". A method with no price
    // shows a formatted zero.
    tvShippingPrice.text = shippingMethod?.run {
        format(price ?: 0.0)
    } ?: "--"
    tvShippingTime.text = shippingMethod?.run {
        val min = minDays
        val max = maxDays

        // A distinct min and max give a range, with max as the plural count. Otherwise a single
        // count uses min, then max, then 0.
        getString(
            R.string.shipping_s_in_brackets,
            if (min != null && max != null && min != max)
                getQuantityString(R.plurals.p_d2_to_d1_days, max, min)
            else
                getQuantityString(R.plurals.p_days, min ?: max ?: 0)
        )
    }
    tvShippingTime.visibility = if (shippingMethod != null) View.VISIBLE else View.GONE

    // Every price view gets the same total, or "--" when getTotalPrice returns null.
    tvPrice.forEach {
        it.text = getTotalPrice(shippingMethod, discountPercent)?.let { format(it) } ?: "--"
    }
}
