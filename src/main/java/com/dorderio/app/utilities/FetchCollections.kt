package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.Cache
import com.dorderio.core.base.postOnMainThread

/**
 * The stock providers' collections in the cache (the remote config's "shutterstock" "providers", a provider's
 * collection names; photodexia, the app's own, when it names none), the config fetched first when none is
 * loaded; then [andDo] on the main thread.
 */
fun fetchCollections(andDo: () -> Unit) {
    Dorderio.launchAppTask {
        if (Cache.providerCollections.isEmpty()) {
            val config = Dorderio.remoteConfig() ?: Dorderio.configRepository.fetchConfig().first
            val providers = config?.optJSONObject("shutterstock")?.optJSONObject("providers")
            providers?.keys()?.forEach { provider ->
                val collections = providers.optJSONArray(provider)
                Cache.providerCollections[provider] = (0 until (collections?.length() ?: 0)).map { collections!!.getString(it) }
            }
            if (Cache.providerCollections.isEmpty()) Cache.providerCollections["photodexia"] = emptyList()
        }
        postOnMainThread(andDo)
    }
}
