/*
 * Turns one provider's string list into a lazy sequence of collections, keeping strings whose
 * model is free and not legacy and whose collection is not legacy.
 */
package com.dorderio.app.fragments.create

internal class ProviderEntryToModels(private val options: SearchOptions, private val allFreeModels: Set<String>, private val allLegacyModels: Set<String>, private val allLegacyCollections: Set<String>) : (Map.Entry<String, List<String>>) -> Sequence<String> {
    override fun invoke(providerEntry: Map.Entry<String, List<String>>): Sequence<String> {
        var provider = providerEntry.key

        // Nothing runs until the sequence is consumed, and an empty list yields an empty sequence.
        return providerEntry.value.asSequence().filter {
            val model = options.modelOf(it)
            // The "pro" model is left out for the "sstk" provider
            allFreeModels.contains(model) && !allLegacyModels.contains(model) &&
                    !allLegacyCollections.contains(options.collectionOf(it)) && !(model == "pro" && provider == "sstk")
        }.map { options.collectionOf(it) }
    }
}
