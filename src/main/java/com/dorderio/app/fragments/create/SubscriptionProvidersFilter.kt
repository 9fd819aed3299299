/*
 * Accepts a provider entry when any of its strings has a collection in subscription and a model
 * outside allLegacyModels, so an empty list is rejected.
 */
package com.dorderio.app.fragments.create

internal class SubscriptionProvidersFilter(private val subscription: Set<String>, private val options: SearchOptions, private val allLegacyModels: Set<String>) : (Map.Entry<String, List<String>>) -> Boolean {
    override fun invoke(providerEntry: Map.Entry<String, List<String>>): Boolean {
        return providerEntry.value.any { subscription.contains(options.collectionOf(it)) && !allLegacyModels.contains(options.modelOf(it)) }
    }
}
