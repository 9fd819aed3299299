/*
 * Builds the sticker picker's result list from up to three sources fetched in parallel: a legacy
 * sticker search, an icon search posted to a host taken from remote config, and the marketplace
 * search inherited from the base picker. fetchItems decides for each source whether to request it,
 * reuse a cached list or skip it. Each callback stores its list and calls a shared finisher, which
 * publishes only after all three have arrived and the data key is unchanged. Fetched lists and
 * their pagination state are kept in Cache.elements and paginationData under per-source keys, and
 * allItems and hasMorePages read them back from there. Before display, items are reordered so that
 * rows of attributed items sit between the providerless ones.
 */
package com.dorderio.app.fragments.editor

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.describeForLog
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.optNullableString
import com.dorderio.core.util.optStringWithFallback
import com.dorderio.pdf.R
import kotlinx.coroutines.CancellationException
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Whether "photodexia" is in selectedProviders, and whether it is the only provider, decides which
 * sources are fetched and which parts of the base class's URL, cache and paging logic still apply.
 */
class StickerPicker(): OnlineElementPicker() {
    override val screen = Screen.STICKER_PICKER

    override val hasCategories get() = true

    /**
     * Splits the base page size across a row when the legacy source is active, unless "photodexia"
     * is the only provider. For example, if super.limit were 60 and marketplaceElementsInARow were
     * 3, each request would ask for 20 items.
     */
    override val limit get() = super.limit / (
            if (legacyDataKey != null && selectedProviders.singleOrNull() != "photodexia") marketplaceElementsInARow else 1
            )

    override val categoriesContentDescription = elementPicker.dropDown.stickerCategory.INSTANCE.key

    override val searchContentDescription = elementPicker.textField.searchStickers.INSTANCE.key

    /**
     * This is non-null when the category is "dorderio" (ignoring case). It is also non-null when
     * there is a category or no query, "photodexia" is selected and one of its cached collections
     * is selected. Category "animals" gives "${name}_animals", so each category keeps its own
     * cache and paging entry.
     */
    private val legacyDataKey: String? get() = if(
        category.equals("dorderio", true)
        || (
                (
                        category.length > 0 ||
                                query.length == 0
                        ) &&
                        (
                                selectedProviders.contains("photodexia") &&
                                        Cache.providerCollections["photodexia"]?.any { collectionKey(it) in selectedCollections } == true
                                )
                        )
    ) "${name}_${category}" else null

    private val marketplaceElementsInARow: Int
        get() {
            // Maps the grid's column count to the number of marketplace items per row: 1→1, 2→2, 3
            // or 4→3, and from 5 up it is half the count rounded, so 5→3, 6→3 and 7→4.
            val elementsInARow = when (val columnCount = spanCount()) {
                1 -> 1
                2 -> 2
                3, 4 -> 3
                else -> (columnCount / 2.0).roundToInt()
            }
            // Reserves one slot in the row for the icon source, using the same condition that
            // enables the icon data key in fetchItems.
            val nounProjectSlot = if (
                selectedProviders.contains("photodexia") &&
                        isDorderio &&
                        !isMicroApp &&
                        Dorderio.remoteConfig()?.optJSONObject("shutterstock")?.optBoolean("temporary_nounproject_api_enabled", true) == true
            ) 1 else 0
            // Never drops below 1. With 2 columns and the icon source active, this gives 2−1=1;
            // with 1 column it gives max(1, 0)=1.
            return max(1, elementsInARow - nounProjectSlot)
        }

    /**
     * Builds a custom query only when a category is set and "photodexia" is selected; every other
     * case uses the base class's default URL.
     */
    override fun buildSearchUrl(searchQuery: String, limit: Int, lastPage: Int) =
        if (category.isNotEmpty() && selectedProviders.contains("photodexia")) {
            buildString {
                append("$searchEndpoint?search=${URLEncoder.encode(searchQuery, "utf-8")}")
                append("&page=$lastPage")
                // Multiplies the per-row limit back up so the marketplace request gets the full
                // page, for example 20 × 3 = 60.
                append("&size=${limit * marketplaceElementsInARow}")
                // "photodexia" is always requested. One provider is sent as a plain parameter, and
                // several are sent in the array form provider[].
                selectedProviders.plus("photodexia").let { providers ->
                    providers.singleOrNull()?.let {
                        append("&provider=$it")
                    } ?: providers.forEach {
                        append("&provider[]=$it")
                    }
                }
                selectedModels.singleOrNull()?.let {
                    append("&model=$it")
                } ?: selectedModels.forEach {
                    append("&model[]=$it")
                }
                // Starts from the user's selected collections, then removes any "photodexia"
                // collection key that is not among the collection keys of the requested providers.
                val allCollections = selectedCollections.toMutableSet()
                Cache.providerCollections.filter { (providerName, _) -> (selectedProviders + "photodexia").contains(providerName) }.flatMap { (_, names) ->
                    names.map {
                        collectionKey(it)
                    }
                }.let { photodexiaNames ->
                    Cache.providerCollections["photodexia"]?.forEach { name ->
                        val key = collectionKey(name)
                        if (key !in photodexiaNames)
                            allCollections.remove(key)
                    }
                }
                allCollections.singleOrNull()?.let {
                    append("&collection=$it")
                } ?: allCollections.forEach {
                    append("&collection[]=$it")
                }
                // Only the first selected orientation is sent.
                selectedOrientations.firstOrNull()?.let {
                    append("&orientation=$it")
                }
            }
        } else {
            defaultSearchUrl(searchQuery, limit, lastPage)
        }

    /**
     * Nothing is fetched until the search options have loaded, because the provider, collection
     * and model selections come from them.
     */
    override fun fetchItems(refresh: Boolean) {
        loadSearchOptions { success ->
            if (success && selectedProviders.isNotEmpty()) {
                // The page size is captured once, so the offsets, page numbers and hasMore checks
                // of all three sources use the same value even if the grid changes mid-request.
                val limit = this@StickerPicker.limit

                // This snapshot is compared with currentDataKey() in the callbacks so that
                // responses for an older query or category are dropped.
                val originalDataKey = currentDataKey()

                val legacyDataKey = this@StickerPicker.legacyDataKey

                val nounProjectDataKey = if (
                    selectedProviders.contains("photodexia") &&
                            isDorderio &&
                            !isMicroApp &&
                            Dorderio.remoteConfig()?.optJSONObject("shutterstock")?.optBoolean("temporary_nounproject_api_enabled", true) == true
                ) {
                    "NOUN_PROJECT_$originalDataKey"
                } else {
                    null
                }

                // The marketplace source runs when searching by text with no category, or when the
                // providers are anything other than "photodexia" alone.
                val dataKeyMarketplace = if (
                    category.length == 0 && query.length > 0 ||
                            selectedProviders.singleOrNull() != "photodexia"
                ) {
                    originalDataKey
                } else {
                    null
                }

                val legacyPaginationData = legacyDataKey?.let { paginationData(it) }

                val nounProjectPaginationData = nounProjectDataKey?.let { paginationData(it) }

                val paginationMarketplace = dataKeyMarketplace?.let { paginationData(it) }

                // Each list has three states: null means it must be fetched, empty means the
                // source is skipped or exhausted, and a non-empty list was restored from cache.
                // For example, a refresh with restoreFromCache and a cached entry reuses that list
                // and sends no request.
                var legacyElements: List<MediaItem>? =
                    if (legacyPaginationData != null && (refresh || legacyPaginationData.hasMore)) {
                        if (refresh && restoreFromCache) Cache.elements[legacyDataKey] else null
                    } else {
                        emptyList()
                    }
                var nounProjectElements: List<MediaItem>? =
                    if (nounProjectPaginationData != null && (refresh || nounProjectPaginationData.hasMore) && !category.equals("dorderio", true)) {
                        if (refresh && restoreFromCache) Cache.elements[nounProjectDataKey] else null
                    } else {
                        emptyList()
                    }
                var elements: List<MediaItem>? =
                    if (paginationMarketplace != null && (refresh || paginationMarketplace.hasMore) && !category.equals("dorderio", true)) {
                        if (refresh && restoreFromCache) Cache.elements[dataKeyMarketplace] else null
                    } else {
                        emptyList()
                    }

                // The cache-restore request is used only once and is cleared before any request is
                // sent.
                this@StickerPicker.restoreFromCache = false

                var error = false

                // Shows the results once legacy, Noun Project and marketplace elements have all arrived
                fun finishFetchItems() {
                    // Publishing happens only when all three lists are non-null, so whichever
                    // source arrives last triggers it, and the order is always legacy, then icons,
                    // then marketplace.
                    if (legacyElements != null && nounProjectElements != null && elements != null) {
                        if (!error) {
                            // If the query or category changed while loading, the results are
                            // discarded, but finishFetching still runs.
                            if (originalDataKey == currentDataKey()) {
                                if (refresh)
                                    setItems(legacyElements!! + nounProjectElements!! + elements!!)
                                else
                                    addItems(legacyElements!! + nounProjectElements!! + elements!!)
                            }
                        } else if (isVisibleToUser) {
                            showError()
                        }
                        finishFetching()
                    }
                }

                fun handlePage(response: JSONObject?, fromOnline: Boolean) {
                    // Ignores the response if the legacy key has changed since the request was
                    // made.
                    if (legacyDataKey == this@StickerPicker.legacyDataKey) {
                        if (response?.has("data") == true) {
                            val data = response.getJSONArray("data")

                            // On refresh the offset starts at zero. A page is treated as full when
                            // it has at least limit items: with limit 20, 20 items means there are
                            // more and 13 means the end.
                            if (refresh)
                                legacyPaginationData!!.offset = 0
                            legacyPaginationData!!.offset = data.length() + legacyPaginationData.offset
                            legacyPaginationData.hasMore = data.length() >= limit

                            if (data.length() > 0) {
                                legacyElements = parseElements(data, response, fromOnline)

                                log("editorElement.size: ${legacyElements!!.size}")

                                if (refresh) {
                                    // A refresh replaces the cached list, while later pages are
                                    // appended to it. Appending needs the list from the first
                                    // page, and its absence is logged.
                                    Cache.elements[legacyDataKey!!] = legacyElements!!.toMutableList()
                                    markCached(legacyDataKey)
                                } else {
                                    val marketplaceElements = Cache.elements[legacyDataKey]
                                    if (marketplaceElements != null)
                                        marketplaceElements.addAll(legacyElements!!)
                                    else
                                        logException(Exception("Broken pagination for key $legacyDataKey, now is ${this@StickerPicker.legacyDataKey}"))
                                }
                            } else {
                                legacyElements = emptyList()
                            }
                        } else {
                            // A response without "data" sets the error flag and still marks the
                            // list as arrived, so the finisher can complete and show the error.
                            error = true
                            legacyElements = emptyList()
                        }

                        finishFetchItems()
                    }
                }

                // If every source came from cache or was skipped, the results are published right
                // away without any network call.
                if (legacyElements != null && nounProjectElements != null && elements != null) {
                    finishFetchItems()
                }

                if (legacyElements == null) {
                    // With a category, or with no query, the paged sticker endpoint is used under
                    // the legacy key. A text search instead goes to the general search endpoint,
                    // starting from the stored offset.
                    if (category.length > 0 || query.length == 0) {
                        fetchElements(
                            refresh,
                            "api/search/stickers",
                            "&where[active]=1",
                            legacyDataKey!!
                        ) { response ->
                            handlePage(
                                response,
                                false
                            )
                        }
                    } else {
                        FirestarterK<JSONObject>(
                            lifecycleScope,
                            "api/search?from=${if (refresh) 0 else legacyPaginationData!!.offset}&limit=$limit&where[active]=1&where[collection]=sticker&png=true${if (query.length > 0) "&q=${URLEncoder.encode(query, "utf-8")}" else ""}"
                        ) {
                            handlePage(
                                it.result,
                                true
                            )
                        }
                    }
                }

                // This term is used by sources that need a search term when no category is set.
                val noTermFallback = defaultQuery()

                if (nounProjectElements == null) {
                    // The endpoint and host come from remote config, with fixed fallbacks when the
                    // keys are missing.
                    val baseUrl =
                        Dorderio.remoteConfig()?.optJSONObject("shutterstock")?.let {
                            it.optNullableString("temporary_nounproject_endpoint")
                        } ?: "/icons"

                    // The page number is 1-based and derived from the offset: offset 40 with limit
                    // 20 gives page 3.
                    val postData = FormBody.Builder()
                        .add(
                            "page",
                            "${if (refresh) 1 else nounProjectPaginationData!!.offset / limit + 1}"
                        )
                        .add("limit", "$limit")
                        .add("publicDomainOnly", "false")
                        .add(
                            "searchTerm",
                            category.ifEmpty { noTermFallback }
                        )
                        .build()

                    val host =
                        Dorderio.remoteConfig()?.optJSONObject("shutterstock")?.let {
                            it.optNullableString("temporary_nounproject_host")
                        } ?: "http://203.0.113.1:8082"

                    FirestarterK<JSONObject>(
                        lifecycleScope,
                        baseUrl,
                        postData,
                        host
                    ) {
                        // Responses for a stale data key are dropped without calling the finisher.
                        if (originalDataKey == currentDataKey()) {
                            // A missing "icons" array counts as an empty page. Icons without a
                            // preview_url are filtered out, and any icon that fails to build is
                            // logged and skipped, while cancellation is rethrown so the coroutine
                            // can stop.
                            val icons = it.result?.optJSONArray("icons") ?: JSONArray()
                            nounProjectElements = (0 until icons.length()).map { index -> icons.getJSONObject(index) }
                                .filter { icon -> icon.optNullableString("preview_url") != null }
                                .mapNotNull { icon ->
                                    try {
                                        EditorElement(
                                            icon.getString("id"),
                                            ElementType.sticker
                                        ).apply {
                                            description = icon.getString("attribution")
                                            thumbUrl = icon.getString("preview_url")
                                            // The preview URL is used both as the thumbnail and as
                                            // the element URL.
                                            url = thumbUrl
                                            model = "free"
                                            collection = icon.optStringWithFallback("license_description", "none")!!
                                            provider = "noun_project"
                                        }
                                    } catch(e: CancellationException) {
                                        throw e
                                    } catch (e: Throwable) {
                                        logException(Exception("Broken NounProject icon: $icon".describeForLog(), e))
                                        null
                                    }
                                }

                            if (refresh) {
                                Cache.elements[nounProjectDataKey!!] = nounProjectElements!!.toMutableList()
                            } else {
                                val noun = Cache.elements[nounProjectDataKey]
                                if (noun != null)
                                    noun.addAll(nounProjectElements!!)
                                else
                                    logException(Exception("Broken pagination for key $nounProjectDataKey, now is NOUN_PROJECT_${currentDataKey()}"))
                            }

                            if (refresh)
                                nounProjectPaginationData!!.offset = 0
                            // hasMore is judged on the raw icon count before filtering, so dropped
                            // icons do not end paging early.
                            nounProjectPaginationData!!.offset = icons.length() + nounProjectPaginationData.offset
                            nounProjectPaginationData.hasMore = icons.length() >= limit

                            finishFetchItems()
                        }
                    }
                }

                if (elements == null) {
                    // The marketplace search uses the default term when text is being searched or
                    // no category is set, and otherwise uses the category name.
                    fetchMarketplaceElements(
                        refresh,
                        if (query.length > 0 || category.length == 0) noTermFallback else category
                    ) {
                        elements = it
                        finishFetchItems()
                    }
                }

                // The loading indicator is shown only when refreshing an empty list, so existing
                // items stay visible while a refresh runs.
                if (refresh && currentItems().isEmpty()) {
                    showLoading()
                }
            } else {
                // A successful load with no providers clears the list on refresh, while a failed
                // load shows an error if the picker is visible.
                if (success && refresh) {
                    resetItems()
                } else if (!success && isVisibleToUser) {
                    showError()
                }
                finishFetching()
            }
        }
    }

    /**
     * Marketplace cache counts unless a category is set with "photodexia" as the only provider;
     * cached legacy data always counts.
     */
    override fun hasPendingData(dataKey: String) = ((category.length == 0 ||
            selectedProviders.singleOrNull() != "photodexia") && hasCachedData(
        dataKey
    ))
            || legacyDataKey?.let { hasCachedData(it) } == true

    /**
     * Rebuilds the full list from the caches in the same per-source split as fetchItems, leaving
     * out the base class's items when only the legacy and icon sources apply.
     */
    override fun allItems(): List<MediaItem> {
        val providerlessItems =
            if(
                category.length > 0 &&
                selectedProviders.singleOrNull() == "photodexia"
            )
                emptyList()
            else
                super.allItems()

        val legacyItems =
            legacyDataKey?.let { Cache.elements[it] } ?: emptyList()

        val nounProjectItems =
            if (selectedProviders.contains("photodexia")) Cache.elements["NOUN_PROJECT_${currentDataKey()}"] else null

        return providerlessItems +
                legacyItems +
                (nounProjectItems ?: emptyList())
    }

    /**
     * The base paging applies only where the marketplace source runs; otherwise, or when it is
     * exhausted, the legacy key's hasMore flag decides.
     */
    override val hasMorePages: Boolean
        get() {
            var hasMore =
                (category.length == 0 ||
                        selectedProviders.singleOrNull() != "photodexia") && super.hasMorePages

            if (!hasMore)
                legacyDataKey?.let { hasMore = paginationData(it)?.hasMore == true }

            return hasMore
        }

    /**
     * Both full replacement and insertion pass through the same reordering, so restored and
     * freshly loaded pages share one layout.
     */
    override fun setItems(items: Collection<MediaItem>?) = super.setItems(items?.interspersed)

    override fun addItemsAt(position: Int, items: Collection<MediaItem>) = super.addItemsAt(position, items.interspersed)

    /**
     * Attributed items are non-EditorElements and elements with a provider other than
     * "noun_project"; the rest are providerless. Each providerless item is placed after up to one
     * row of attributed items. With 2 per row, A1..A5 and P1, P2 give A1 A2 P1 A3 A4 P2 A5.
     */
    private val Collection<MediaItem>.interspersed: Collection<MediaItem>
        get() {
            val interspersed = arrayListOf<MediaItem>()

            val attributedItems = this.filterTo(ArrayList()) { it !is EditorElement || it.provider != null && it.provider != "noun_project" }
            val providerlessItems = this - attributedItems

            val slots = 0 until marketplaceElementsInARow

            providerlessItems.forEach { providerlessItem ->
                slots.forEach { _ ->
                    attributedItems.removeFirstOrNull()?.let { interspersed += it }
                }

                interspersed += providerlessItem
            }

            interspersed += attributedItems

            return interspersed
        }

    /**
     * The empty view shows a "no results" text only during a search; 0 means no text.
     */
    override val emptyViewTextId: Int get() = if (isSearchActive()) {
        R.string.no_results
    } else {
        0
    }
}
