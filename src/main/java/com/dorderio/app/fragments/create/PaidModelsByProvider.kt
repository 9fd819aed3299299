/*
 * For one map entry, lazily yields the ModelKeyMapper result of each listed value that passes
 * PaidModelFilter; the entry's key is never read.
 */
package com.dorderio.app.fragments.create

class PaidModelsByProvider(
    private val options: SearchOptions,
    private val allPaidModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    override fun invoke(it: Map.Entry<String, List<String>>) =
        (it.value.asSequence().filter {
            // A new filter is built per element, but it only holds vals, so it gives the same
            // results as one shared instance.
            PaidModelFilter(options, allPaidModels, allLegacyModels, free, subscription, allLegacyCollections)(it)
        }.map {
            ModelKeyMapper(options)(it)
        })
}
