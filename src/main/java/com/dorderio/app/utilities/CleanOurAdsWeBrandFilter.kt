/*
 * Predicate that accepts only records whose app value is App.WE_BRAND.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InstalledAppInfo

object CleanOurAdsWeBrandFilter : (InstalledAppInfo) -> Boolean {
    override fun invoke(it: InstalledAppInfo): Boolean = it.app == App.WE_BRAND
}
