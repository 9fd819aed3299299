/*
 * Predicate that accepts only records whose action string is exactly "upgrade", with case counted.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InstalledAppInfo

object CleanOurAdsUpgradeFilter : (InstalledAppInfo) -> Boolean {
    override fun invoke(it: InstalledAppInfo): Boolean = it.action == "upgrade"
}
