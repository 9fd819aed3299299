package com.dorderio.app.fragments.create

import org.json.JSONObject

/** The marketplace's search settings. */
class SearchOptions {
    /**
     * A provider's licence keys read "type/model/collection" (e.g. "image/free/editorial"): the parts
     * the marketplace filters sort the providers by.
     */
    fun typeOf(key: String) = key.split('/').getOrElse(0) { "" }
    fun modelOf(key: String) = key.split('/').getOrElse(1) { "" }
    fun collectionOf(key: String) = key.split('/').getOrElse(2) { "" }

    /**
     * What the marketplace config says of the licence models and collections: items of an
     * [excludedModels] model are not shown, and items of [subscriptionCollections] count as included
     * in a subscription.
     */
    class SearchFilters(val excludedModels: Set<String>, val subscriptionCollections: Set<String>) {
        val models: Set<String> get() = excludedModels
        val collections: Set<String> get() = subscriptionCollections

        companion object {
            /** The filters of a marketplace config ("excluded_models", "subscription_collections" arrays). */
            fun from(config: JSONObject?) = SearchFilters(
                config?.optJSONArray("excluded_models").strings(),
                config?.optJSONArray("subscription_collections").strings()
            )

            private fun org.json.JSONArray?.strings(): Set<String> =
                if (this == null) emptySet() else (0 until length()).map { getString(it) }.toSet()
        }
    }
}
