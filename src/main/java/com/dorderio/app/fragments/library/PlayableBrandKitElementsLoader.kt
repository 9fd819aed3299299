package com.dorderio.app.fragments.library

import com.dorderio.app.Dorderio

internal class PlayableBrandKitElementsLoader {

    /**
     * Discards the returned config, so callers only await the fetch.
     */
    suspend fun load() {
        // Refreshes the configuration with the default arguments
        Dorderio.configRepository.fetchConfig(false)
    }
}
