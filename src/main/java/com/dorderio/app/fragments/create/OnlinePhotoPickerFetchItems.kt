/*
 * Loads one page of online photo search results into the picker. The search term comes from the
 * picker's own term. If that is empty, a random term is taken from the picker's default query, or
 * else from a list stored in default preferences, or else from five built-in words. The media use
 * case is then called with the picker's filters and paging state. Afterwards picker.paginationData
 * is updated, and the mapped items replace or extend the list on the main dispatcher, but only if
 * the query has not changed while the fetch was suspended.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.TypeTextJoiner
import com.dorderio.app.TypeTextJoinerWithSuffix
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.app.model.paginationData
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.fetchItems(picker: OnlinePhotoPicker, refresh: Boolean) {
    // Snapshot of the query at the start, compared later with currentQuery() so results for a
    // query the user has since left are not shown.
    val query = picker.currentQuery()
    val paginationData = picker.paginationData

    if (picker.searchFilters == null)
        // Launched in the receiver scope so filter loading runs alongside the fetch instead of
        // delaying it; the fetch below can still receive null filters.
        launch { picker.loadDefaultFilters() }

    val queries = if (picker.defaultQuery.isNotEmpty()) {
        // Hyphens become spaces, so "red-roses" is searched as "red roses".
        listOf(picker.defaultQuery.replace('-', ' '))
    } else {
        val preferences = getDefaultPreferences()
        val typeToken = object : TypeToken<List<String>>() {}
        // An absent key yields "[]"; the !! relies on getString returning the given default.
        val json = preferences.getString("prefsKeyDefaultImageSearchQueries", "[]")!!
        val type = typeToken.type
        var parsed: List<String>? = try {
            gson.fromJson<List<String>>(json, type)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val message = e.message
            // Only Gson duplicate-key syntax errors get a retry; any other failure is reported and
            // leaves parsed null.
            if (e is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", e)
                // Re-serializing the loosely parsed value drops the duplicate keys
                try {
                    // The JSON is parsed loosely as Any, written back with toJson, and then parsed
                    // again as List<String>.
                    gson.fromJson(json, object : TypeToken<Any>() {})?.toJson()?.let {
                        gson.fromJson<List<String>>(it, type)
                    }
                } catch (e1: CancellationException) {
                    throw e1
                } catch (e1: Throwable) {
                    ErrorReporter.report(Exception(TypeTextJoinerWithSuffix.joinTypeTextWithSuffix("", type, " cannot be deserialized from ", json), e1))
                    null
                }
            } else {
                ErrorReporter.report(Exception(TypeTextJoinerWithSuffix.joinTypeTextWithSuffix("", type, " cannot be deserialized from ", json), e))
                null
            }
        }

        // Null when deserialization failed or Gson returned null for the stored text.
        if (parsed == null) {
            // Fall back to an empty list
            val emptyType = typeToken.type
            val fallback: List<String>? = try {
                gson.fromJson<List<String>>("[]", emptyType)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                val message = e.message
                if (e is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                    ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", e)
                    try {
                        gson.fromJson("[]", object : TypeToken<Any>() {})?.toJson()?.let {
                            gson.fromJson<List<String>>(it, emptyType)
                        }
                    } catch (e1: CancellationException) {
                        throw e1
                    } catch (e1: Throwable) {
                        ErrorReporter.report(Exception(TypeTextJoiner.joinTypeText("", emptyType, " cannot be deserialized from []"), e1))
                        null
                    }
                } else {
                    ErrorReporter.report(Exception(TypeTextJoiner.joinTypeText("", emptyType, " cannot be deserialized from []"), e))
                    null
                }
            }
            // The !! throws if even "[]" could not be parsed.
            parsed = fallback!!
        }

        parsed.toMutableList().let { queries ->
            if (queries.isEmpty()) {
                // An empty stored list, or the empty fallback, is replaced by these five terms.
                queries.add("nature")
                queries.add("flowers")
                queries.add("summer")
                queries.add("beach")
                queries.add("mountains")
            }

            queries
        }
    }
    val searchTerm = if (picker.searchTerm.isNotEmpty())
        picker.searchTerm
    else
        queries.random()

    val pageSize = if (picker.useLargePages) 50 else 30
    // A refresh requests page 1; otherwise the next page is requested, e.g. page 4 after page 3
    // has loaded.
    val page = if (refresh) 1 else paginationData.page + 1

    val mediaFromMediaApi = picker.searchOptionsUseCase.fetchMedia(
        searchQuery = searchTerm,
        requestDataKey = query,
        limit = pageSize,
        lastPage = page,
        currentType = picker.sortOrder,
        currentProviders = picker.colorFilters,
        currentCosts = picker.sizeFilters,
        currentCollections = picker.typeFilters,
        currentOrientations = picker.licenseFilters,
        cachedMarketplaceConfig = picker.searchFilters,
        isRefresh = refresh,
        isTablet = picker.useLargePages,
        currentItems = picker.media,
        currentDataKey = { picker.currentQuery() }
    )

    // A null result is treated as a failed request; an empty list is a successful page with no
    // more results.
    if (mediaFromMediaApi != null) {
        if (refresh) {
            // Reset to 0 so the increment below leaves page at 1, matching the page that was
            // requested.
            paginationData.page = 0
        }
        paginationData.page++
        paginationData.hasMore = mediaFromMediaApi.isNotEmpty()

        // Paging state is updated before this check, so it advances even when stale results are
        // dropped.
        if (query == picker.currentQuery()) {
            val mediaToAdd: List<Media> = picker.mediaMapper(mediaFromMediaApi, BrandKitImage::class.java)

            withContext(mainDispatcher) {
                if (refresh)
                    picker.replaceItems(mediaToAdd)
                else
                    picker.addItems(mediaToAdd)

                picker.updateRecycler()
            }
        }
    } else if (picker.isEmptyState && query == picker.currentQuery()) {
        picker.showError()
    }

    if (query == picker.currentQuery())
        // Runs after success and failure alike, in the caller's context rather than on
        // mainDispatcher.
        picker.updateRecycler()
}
