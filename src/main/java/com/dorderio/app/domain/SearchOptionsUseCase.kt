/*
 * Turns one page of remote media search results into Media items. Each JSON item gets its model
 * resolved against the cached marketplace filters, its size versions sorted by
 * ThumbSizeComparator, and its thumbnail, full URL, size and id picked from them. Kept items are
 * deduplicated, and then the data age (on refresh only) and the media cache are updated before the
 * list is returned.
 */
package com.dorderio.app.domain

import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.model.Media
import com.dorderio.app.network.Repository
import com.dorderio.app.network.searchMedia
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.optStringOrNull

import java.util.concurrent.CancellationException
import javax.inject.Inject

class SearchOptionsUseCase<T : Media> @Inject constructor(
    private val repository: Repository,
    private val updateDataAgeUseCase: UpdateDataAgeUseCase,
    private val updateMediaCacheUseCase: CacheMediaUseCase
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchMedia(
        searchQuery: String,
        requestDataKey: String,
        limit: Int,
        lastPage: Int,
        currentType: String,
        currentProviders: Set<String>,
        currentCosts: Set<String>,
        currentCollections: Set<String>,
        currentOrientations: Set<String>,
        cachedMarketplaceConfig: SearchOptions.SearchFilters?,
        isRefresh: Boolean,
        isTablet: Boolean,
        currentItems: List<T>,
        currentDataKey: () -> String,
    ): List<T>? {
        // A null search result returns null and skips the age and cache updates.
        val result = repository.searchMedia(
            searchQuery, limit, lastPage, currentType, currentProviders, currentCosts, currentCollections,
            currentOrientations
        ) ?: return null

        val media = arrayListOf<Media>()

        (0 until result.length()).forEach { index ->
            try {
                // Any exception while building one item, such as a missing key, drops just that
                // item.
                val item = result.getJSONObject(index)
                val data = item.getJSONObject("data")
                val marketplace = item.optJSONObject("marketplace")
                val purchaseId = marketplace?.optStringOrNull("one_off")
                // The versions are removed here, so the item stored as purchaseData below carries
                // everything except them.
                item.remove("data")

                val m = Media(Media.typeOnlineUrl).apply {
                    this.provider = item.getString("provider")
                    // Without a model, a one_off id containing "_essential_" yields "business".
                    this.model = item.optStringOrNull("model") ?: if (purchaseId?.contains("_essential_") == true) "business" else null
                    this.collection = item.optStringOrNull("collection")

                    // Skips this item when its model is in the excluded set.
                    if (this.model?.let { cachedMarketplaceConfig?.excludedModels?.contains(it) } == true) return@forEach

                    val model = this.model
                    val collection = this.collection

                    // A subscription collection upgrades any model other than free, oneoff or
                    // subscription.
                    if (collection != null && model != "free" && model != "oneoff" && model != "subscription")
                        if (cachedMarketplaceConfig?.subscriptionCollections?.contains(collection) == true)
                            this.model = "subscription"

                    description = item.optStringOrNull("description")
                    versions = arrayListOf()
                    contentType = item.getString("type")
                    priceCode = marketplace?.optStringOrNull("price_code")

                    // Non-object entries are skipped, while an object missing url, width or height
                    // drops the whole item.
                    for (key in data.keys()) {
                        val jsonObject = data.optJSONObject(key) ?: continue

                        versions!!.add(
                            Media.Version(
                                key,
                                jsonObject.getString("url"),
                                jsonObject.getDouble("width").toFloat(),
                                jsonObject.getDouble("height").toFloat()
                            )
                        )
                    }

                    // They are sorted ascending by their longer side, so the last version is the
                    // largest.
                    versions!!.run {
                        if (size > 1)
                            sortWith(ThumbSizeComparator())
                    }

                    val thumbVersion = getBestThumbVersion(isTablet)!!

                    // Falls back to the smallest version with positive dimensions; if there is
                    // none, first throws and the item is dropped.
                    size = when {
                        thumbVersion.width > 0 && thumbVersion.height > 0 -> thumbVersion.size
                        else -> versions!!.first { it.width > 0 && it.height > 0 }.size
                    }

                    thumbUrl = thumbVersion.url
                    // Image library links point at the original-size path
                    url = versions!!.last().url?.let { url ->
                        when {
                            url.contains("imagelibrary.example/", true) -> url.withSizeFolder("/original/")
                            else -> url
                        }
                    }
                    mediaId = purchaseId ?: item.getString("id")
                    purchaseData = item
                }

                // On refresh every parsed item is kept; otherwise items already in currentItems
                // are skipped. Both cases match by equals and drop repeats within this page.
                if (isRefresh || !currentItems.contains(m)) {
                    if (!media.contains(m))
                        media.add(m)
                }

            } catch (t: Throwable) {
                // Cancellation is rethrown so the coroutine stops, instead of being logged as an
                // item error.
                if (t is CancellationException) throw t

                ErrorReporter.log(6, t)
            }
        }

        if (isRefresh) {
            updateDataAgeUseCase.markUpdated(requestDataKey)
        }
        // The cache is updated after every non-null search result, but the age is stamped only on
        // refresh.
        updateMediaCacheUseCase.update(isRefresh, requestDataKey, media, currentDataKey)

        return media as List<T>
    }

    private class ThumbSizeComparator : Comparator<Media.Version> {
        override fun compare(o1: Media.Version, o2: Media.Version): Int {
            // Compares by the longer side, e.g. 300x200 (300) sorts before 100x400 (400).
            val o1Size = Math.max(o1.width, o1.height)
            val o2Size = Math.max(o2.width, o2.height)

            return o1Size.compareTo(o2Size)
        }
    }

}
