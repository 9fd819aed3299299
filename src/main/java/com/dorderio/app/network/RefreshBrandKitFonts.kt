package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.base.appContext

/**
 * Loads the fonts of [brandKitContext]'s brand kit, again if [invalidate], and the stock fonts too if
 * [withStockFonts] ([FetchFonts]). A workspace's kit is not fetched while [withoutWorkspace] (it has none to show;
 * a refusal counts as loaded). The answer is (loaded, from the cache): the second is true when nothing had to be fetched.
 */
suspend fun Repository.refreshBrandKitFonts(
    brandKitContext: BrandKitContext,
    context: Context?,
    invalidate: Boolean,
    withoutWorkspace: Boolean,
    withStockFonts: Boolean
): Pair<Boolean, Boolean> {
    if (withoutWorkspace && brandKitContext.isWorkspace)
        return (!withStockFonts || loadGoogleFonts()) to true
    return FetchFonts(invalidate, brandKitContext, false, withStockFonts, this, context ?: appContext, withoutWorkspace, 0L)()
}
