/*
 * Function object that renders a brand kit item as the string form of its id.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.BrandKitItem

class BrandKitItemToText : (BrandKitItem) -> CharSequence {
    override fun invoke(it: BrandKitItem): CharSequence =
        it.id.toString()
}
