/*
 * Adds the item at a click position to the business's selected items, then redraws.
 */
package com.dorderio.app.fragments.tour

import kotlin.jvm.functions.Function1

class ItemSelectListener(private val business: SetupScreenBusiness<*, *>) : Function1<Int, Unit> {
    override fun invoke(pos: Int) {
        // pos must be a valid index into business.items.
        SetupScreenBusiness.selectedItems(business).add(business.items[pos])
        business.refresh()
    }
}
