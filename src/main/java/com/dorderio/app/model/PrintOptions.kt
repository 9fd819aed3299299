package com.dorderio.app.model

import com.dorderio.core.base.getIdentifier
import com.dorderio.core.base.stringRes
import java.text.NumberFormat
import java.util.Locale

/** The print options of a print order. */
class PrintOptions {
    /** The order's file may be processed on the server before printing. */
    var processable = false

    /** The ways the order can be shipped to its address, quoted with it. */
    var shippingMethods: List<ShippingMethod>? = null

    /** The products the design can be printed as. */
    var productTypes: List<String>? = null

    /** The choices of each other option, by its [Type]'s name in lower case ("quantity", "side_type"). */
    var choices: Map<String, List<String>>? = null

    /** The choices of [type]. */
    fun items(type: Type): List<String>? = if (type == Type.PRODUCT_TYPE) productTypes else choices?.get(type.name.lowercase())

    /** An option of a print order; [format] shows its value to the user. */
    enum class Type {
        PRODUCT_TYPE, SUB_PRODUCT_TYPE, QUANTITY, SIZE, PAPER_SIZE, PAPER_TYPE, COATING_TYPE, COLOR, SIDE_TYPE;

        /**
         * The value as shown: a quantity as a number of [locale], any other value by its string
         * resource (order_print_<type>_<value>, hyphens as underscores) or as it is; null for none.
         */
        fun format(value: String?, locale: Locale): String? = when {
            value.isNullOrEmpty() -> null
            this == QUANTITY -> value.toIntOrNull()?.let { NumberFormat.getIntegerInstance(locale).format(it) } ?: value
            else -> getIdentifier("order_print_${name.lowercase()}_${value.replace('-', '_')}", "string")
                .let { if (it == 0) value else stringRes(it) }
        }
    }
}
