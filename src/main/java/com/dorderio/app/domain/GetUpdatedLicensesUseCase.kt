package com.dorderio.app.domain

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Media
import javax.inject.Inject

class GetUpdatedLicensesUseCase @Inject constructor(private val cache: @JvmSuppressWildcards Map<String, List<BrandKitItem>>) {
    /**
     * Replaces each item whose license is cached with the cached assets of [forAssetClass], converted to media.
     * Items without a cached license are kept as they are.
     */
    operator fun <T : BrandKitItem> invoke(collection: Collection<Media>, forAssetClass: Class<T>): List<Media> =
        mutableListOf<Media>().apply {
            collection.forEach { item ->
                val licenses = cache[item.licenseId]

                if (licenses == null)
                    add(item)
                else {
                    // An empty cached list, or one with no asset of forAssetClass, drops the
                    // original item entirely.
                    licenses
                        .asSequence()
                        .filterIsInstance(forAssetClass)
                        .map {
                            it.toMedia().apply {
                                // Keeps a link from the converted media back to its source asset.
                                asset = it
                            }
                        }
                        .forEach { licensedItem ->
                            if (licensedItem !in this)
                                // Checked against everything added so far, so an asset reached
                                // through several items' licenses appears only once; this relies
                                // on Media equality.
                                add(licensedItem)
                        }
                }
            }
        }
}
