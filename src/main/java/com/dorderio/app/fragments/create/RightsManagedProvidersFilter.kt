/*
 * Accepts a provider entry when any of its strings has a collection in rightsManaged and a model
 * outside allLegacyModels, so an empty list is rejected.
 */
package com.dorderio.app.fragments.create

internal class RightsManagedProvidersFilter(private val rightsManaged: Set<String>, private val options: SearchOptions, private val allLegacyModels: Set<String>) : (Map.Entry<String, List<String>>) -> Boolean {
    override fun invoke(providerEntry: Map.Entry<String, List<String>>): Boolean {
        return providerEntry.value.any { rightsManaged.contains(options.collectionOf(it)) && !allLegacyModels.contains(options.modelOf(it)) }
    }
}
