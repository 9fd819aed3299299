/*
 * Predicate that accepts an entry whose model is paid and not legacy, and whose collection lies in
 * none of the free, subscription or legacy sets.
 */
package com.dorderio.app.fragments.create

class PaidModelFilter(
    private val options: SearchOptions,
    private val allPaidModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>
) : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        // Both lookups run once and are reused by all five membership checks.
        val model = options.modelOf(it)
        val collectionId = options.collectionOf(it)

        return model in allPaidModels && model !in allLegacyModels && collectionId !in free &&
                collectionId !in subscription && collectionId !in allLegacyCollections
    }
}
