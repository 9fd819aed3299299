/*
 * Accepts records whose package name starts with "com.dorderio." and whose app is none of four
 * excluded values; a null package name makes the record fail.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.InstalledAppInfo

object CleanOurAdsPackageFilter : (InstalledAppInfo) -> Boolean {
    override fun invoke(it: InstalledAppInfo): Boolean =
        it.packageName?.startsWith("com.dorderio.") == true && it.app != App.PDF_EDITOR && it.app != App.COMMUNICATOR_AI && it.app != App.IMAGE_AI && it.app != App.WATT
}
