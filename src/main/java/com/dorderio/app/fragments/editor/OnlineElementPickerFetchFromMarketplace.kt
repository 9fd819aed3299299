/*
 * Turns a marketplace response holding a JSON array into sticker editor elements, updates the
 * shared pagination state and stores the results in Cache.mediaLists under dataKey. Each array
 * entry becomes an EditorElement whose versions are sorted by width; the thumbnail, size, full URL
 * and vector flag are all derived from those versions. An entry that fails to parse is logged and
 * skipped, so one bad entry never aborts the whole page. Results reach the picker only while its
 * current dataKey still matches the key this fetch was made for.
 */
package com.dorderio.app.fragments.editor

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.PaginationData
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.replaceSegment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.optStringOrNull
import org.json.JSONArray
import java.util.concurrent.CancellationException

/**
 * dataKey names the cached list that this fetch fills, and picker.dataKey may change while the
 * request is in flight.
 */
class OnlineElementPickerFetchFromMarketplace(
    private val endpoint: String,
    private val refresh: Boolean,
    private val paginationData: PaginationData,
    private val picker: OnlineElementPicker,
    private val dataKey: String,
    private val callback: (items: List<MediaItem>?) -> Unit
) {
    suspend operator fun invoke(
        response: ApiResponse<Any>
    ) {
        var array = response.data as? JSONArray
        // A body that is not an array counts as an empty page for codes below 300 and for 404 or
        // 412; any other code leaves array null, which leads to callback(null).
        if (array == null && (response.code < 300 || response.code == 404 || response.code == 412))
            array = JSONArray()

        if (response.code == 412) {
            ErrorReporter.report(
                Exception("Unexpected result for $endpoint: ${response.data}")
            )
        }

        if (array != null) {
            // A refresh resets the page first, so it always ends at 1, while a page 3 fetched
            // without refresh moves to 4; an empty page sets hasMore to false.
            if (refresh) paginationData.page = 0
            paginationData.page++
            paginationData.hasMore = array.length() > 0

            val items = mutableListOf<MediaItem>()

            for (i in 0 until array.length())
                try {
                    val json = array.getJSONObject(i)
                    // The "data" key is removed because json itself is kept later as purchaseData.
                    val versionsJson = json.getJSONObject("data").also { json.remove("data") }
                    val metadataJson = json.optJSONObject("marketplace")
                    val oneOffId = metadataJson?.optStringOrNull("one_off")
                    json.remove("data")

                    // A one-off element is referenced by its one-off ID
                    val item = EditorElement(
                        id = oneOffId ?: json.getString("id"),
                        elementType = ElementType.sticker
                    ).apply {
                        provider = json.getString("provider")
                        // With no model in the JSON, a one-off ID containing "_essential_" yields
                        // the model "business"; otherwise model stays null.
                        model = json.optStringOrNull("model")
                            ?: oneOffId?.takeIf { it.contains("_essential_") }?.let { "business" }
                        collection = json.optStringOrNull("collection")
                    }

                    // Elements whose model is filtered out are skipped
                    if (item.model != null && picker.searchFilters?.models?.contains(item.model) == true)
                        continue

                    item.apply {
                        // A paid model other than free, oneoff or subscription is relabelled
                        // "subscription" when its collection is in the picker's collection
                        // filters.
                        if (collection != null && model != "free" && model != "oneoff" && model != "subscription" &&
                            picker.searchFilters?.collections?.contains(collection) == true
                        ) model = "subscription"

                        description = json.optStringOrNull("description")

                        versions = mutableListOf()
                        contentType = json.getString("type")

                        priceCode = json.optJSONObject("marketplace")?.optStringOrNull("price_code")

                        // Entries that are not objects are skipped, but a missing url, width or
                        // height throws and drops the whole element.
                        for (k in versionsJson.keys()) {
                            val o = versionsJson.optJSONObject(k) ?: continue

                            versions!!.add(
                                MediaItem.MediaVersion(
                                    k,
                                    o.getString("url"),
                                    o.getDouble("width").toFloat(),
                                    o.getDouble("height").toFloat()
                                )
                            )
                        }

                        versions!!.sortBy { it.width }

                        // A null thumb throws here and the element is dropped by the catch below.
                        val thumb = getBestThumbVersion(picker.thumbSize)!!

                        // If the thumb has a zero dimension, the narrowest version with positive
                        // sizes is used; if none exists, first throws and the element is dropped.
                        size = if (thumb.width > 0f && thumb.height > 0f)
                            thumb.size
                        else {
                            versions!!.first { it.width > 0f && it.height > 0f }.size
                        }

                        thumbUrl = thumb.url
                        url = versions!!.last().url

                        // The host check ignores case.
                        if (url!!.contains("photodexia.com/", true))
                            url = url?.replaceSegment("/original/")

                        // The element counts as a vector when provider_data.is_eps is true or the
                        // URL ends in .svg in any case.
                        isVector = json.optJSONObject("provider_data")?.optBoolean("is_eps") == true ||
                                url?.endsWith(".svg", true) == true
                        cleanIcon = isVector

                        purchaseData = json
                    }

                    // A refresh keeps every parsed element, while a later page skips those already
                    // shown; duplicates within one page are always removed, judged by equality.
                    if (refresh || item !in picker.items) {
                        if (item !in items)
                            items.add(item)
                    }
                } catch (t: Throwable) {
                    // Cancellation is rethrown so the coroutine still stops; any other error only
                    // loses this element.
                    if (t is CancellationException) throw t
                    ErrorReporter.log(6, t)
                }

            // A refresh replaces the cached list with a copy, while later pages append to it; a
            // missing list on a later page is reported instead of being created.
            if (refresh) {
                picker.recordRefresh(dataKey)
                Cache.mediaLists[dataKey] = items.toMutableList()
            } else {
                val existingList = Cache.mediaLists[dataKey]

                if (existingList != null)
                    existingList.addAll(items)
                else
                    ErrorReporter.report(Exception("Broken pagination for key $dataKey, now is ${picker.dataKey}"))
            }

            // A stale fetch still updates the cache but shows nothing.
            if (dataKey == picker.dataKey)
                launchInScope(callback, scope = picker.lifecycleScope) { OnlineElementPickerShowResults(picker, items)() }
        } else if (dataKey == picker.dataKey)
            callback(null)
    }
}
