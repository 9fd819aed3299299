/*
 * Shows the options view only when there are more items than a threshold, and the related view
 * copies that visibility.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.PrintOptions

fun OrderPrintActivity.PrintOptionSelection.setItemsVisibility(items: Collection<String>?) {
    // SUB_PRODUCT_TYPE needs at least one item and other types need two; null items count as zero,
    // so both views are hidden.
    optionsView.visibility = if ((items?.size ?: 0) > when (type) {
            PrintOptions.Type.SUB_PRODUCT_TYPE -> 0
            else -> 1
        }) View.VISIBLE else View.GONE
    relatedView.visibility = if (optionsView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
}
