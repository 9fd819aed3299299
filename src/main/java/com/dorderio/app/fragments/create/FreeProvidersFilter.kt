package com.dorderio.app.fragments.create

// Keeps providers that offer at least one free model that is not a legacy model
internal class FreeProvidersFilter(
    private val free: Set<String>,
    private val options: SearchOptions,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Boolean {
    /**
     * An empty model list yields false, so providers with no models are always dropped.
     */
    override fun invoke(
        entry: Map.Entry<String, List<String>>
    ) = entry.value.any { k -> options.modelOf(k) in free && options.modelOf(k) !in allLegacyModels }
}
