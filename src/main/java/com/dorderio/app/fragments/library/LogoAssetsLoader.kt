/*
 * Runs the logo fetch and the first icon page fetch through runAllCatching, skipping each one
 * whose cache already holds an entry for key 0L or when the user is signed out, then hands the
 * asset map to the holder.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.iconAssetsCache
import com.dorderio.app.model.logoAssetsCache
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.util.runAllCatching

suspend fun loadLogoAssets(
    placeholders: BrandKitElementsWithPlaceholders<*>,
    holder: BrandKitElementsWithPlaceholders<*>.LogosOrIconsViewHolder,
    assets: Map<*, *>
) {
    // Nothing to fetch when the data is cached already or the user is signed out
    val skipLogos = logoAssetsCache(placeholders.company).get(0L) != null || !isSignedIn
    val skipIcons = iconAssetsCache(placeholders.company).get(0L) != null || !isSignedIn

    // Icons come from the first page only, with at most 100 per request.
    val urlCompanyIcons = "${BrandKitAssetType.ICON.url(placeholders.company.id)}?limit=100&first=0"
    val errors = runAllCatching(
        if (skipLogos) null else suspend { loadLogos(placeholders) },
        if (skipIcons) null else suspend { loadLogoPage(placeholders, urlCompanyIcons, 100) }
    )
    holder.setAssets(assets)
    // A non-empty error list means at least one fetch failed, so the placeholders are refreshed.
    if (errors.isNotEmpty()) placeholders.refresh()
}
