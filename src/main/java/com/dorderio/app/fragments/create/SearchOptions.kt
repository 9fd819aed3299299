package com.dorderio.app.fragments.create

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.editor.OnlineElementPicker
import com.dorderio.app.model.Cache
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The marketplace's search settings: of [picker]'s stock search, the providers searched, the costs (licence
 * models) and the models' collections.
 */
class SearchOptions(private val picker: OnlineElementPicker) {
    fun activity(): Activity? = picker.activity

    /** The preferences keep the last selection of each search under this id. */
    fun searchId() = picker.searchEndpoint

    /** Every configured stock provider with its collection names. */
    fun allProviders(): Map<String, List<String>> = Cache.providerCollections

    /** The providers that can be searched now. */
    fun availableProviders(): Map<String, List<String>> = allProviders()

    /** The providers with model collections: the ones selected by default without a licence config. */
    fun preferredProviders(): Set<String> = allProviders().filterValues { it.isNotEmpty() }.keys

    fun selectedProviders(): MutableSet<String> = picker.selectedProviders

    fun selectedCosts(): Set<String> = picker.selectedModels

    fun updateSelectedCosts(costs: MutableSet<String>) {
        picker.selectedModels.clear()
        picker.selectedModels += costs
    }

    /** The models searched (their collections); null searches every one. */
    fun updateModels(models: List<String>?) {
        picker.selectedCollections.clear()
        models?.mapTo(picker.selectedCollections) { picker.collectionKey(it) }
    }

    /**
     * The remote config's licence setup ("default_providers" among [providers], "collections" and "models" by
     * tier: free, subscription, legacy, royalty_free); null when it has none.
     */
    fun parseLicenseConfig(providers: Map<String, List<String>>, config: JSONObject?): LicenseConfig? {
        val collections = config?.optJSONObject("collections") ?: return null
        val models = config.optJSONObject("models") ?: return null
        fun JSONObject.tier(name: String) = optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
        return LicenseConfig(
            config.tier("default_providers").filter { providers.containsKey(it) },
            collections.tier("free").toSet(), collections.tier("subscription").toSet(),
            collections.tier("legacy").toSet(), collections.tier("royalty_free").toSet(),
            models.tier("free"), models.tier("subscription"), models.tier("legacy"), models.tier("royalty_free")
        )
    }

    class LicenseConfig(
        val defaultProviders: List<String>,
        val freeModelCollections: Set<String>,
        val subscriptionModelCollections: Set<String>,
        val legacyModelCollections: Set<String>,
        val royaltyFreeCollections: Set<String>,
        val defaultFreeModels: List<String>,
        val freeSubscriptionModels: List<String>,
        val freeLegacyModels: List<String>,
        val freeRoyaltyFreeModels: List<String>
    )

    /**
     * Fetches the licences and sets the providers' defaults for the user's [roles]; [callback] gets whether the
     * search can go on. A load while another runs waits for its answer.
     */
    fun load(roles: Set<String>, callback: (Boolean) -> Unit) {
        val providersCallback = ProvidersCallback(this, roles)
        synchronized(lock()) {
            if (fetching) {
                pendingRequests += PendingRequest(providersCallback, callback)
                return
            }
            fetching = true
        }
        // A load cancelled with its picker lets the next one fetch again.
        picker.lifecycleScope.launch { withSearchProvidersAndLicensesSuspend(providersCallback, callback) }
            .invokeOnCompletion { if (it != null) synchronized(lock()) { fetching = false } }
    }

    /** A load waiting for the one running. */
    class PendingRequest(val providersCallback: () -> Unit, val callback: (Boolean) -> Unit)

    companion object {
        private val lock = Any()
        fun lock() = lock
        val pendingRequests = mutableListOf<PendingRequest>()
        @Volatile
        var fetching = false
    }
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
