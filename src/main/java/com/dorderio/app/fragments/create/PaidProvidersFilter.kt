package com.dorderio.app.fragments.create

// Keeps providers that offer at least one paid or upsell model that is not a legacy model
internal class PaidProvidersFilter(
    private val paid: Set<String>,
    private val options: SearchOptions,
    private val upsell: Set<String>,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Boolean {
    /**
     * Upsell models count the same as paid ones; an empty model list yields false.
     */
    override fun invoke(
        entry: Map.Entry<String, List<String>>
    ) = entry.value.any {
        (options.modelOf(it) in paid || options.modelOf(it) in upsell) && options.modelOf(it) !in allLegacyModels
    }
}
