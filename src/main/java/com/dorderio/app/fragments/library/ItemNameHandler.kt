/*
 * When invoked with a new name, it renames the asset inside item.update, run in the colors scope,
 * and then returns null every time.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset

private class ItemNameHandler(
    colors: BrandKitColors,
    item: BrandKitAsset
) : ((String) -> Int?) {

    private val colors = colors
    private val item = item

    override fun invoke(name: String): Int? {
        colors.run {
            item.update {
                this.name = name
            }
        }
        return null
    }
}
