/*
 * Predicate that keeps an entry only when its type equals type and neither its collection nor its
 * model falls in a royalty-free or legacy set.
 */
package com.dorderio.app.fragments.create

class CollectionFilter(
    private val options: SearchOptions,
    private val allRoyaltyFreeCollections: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val allLegacyModels: Set<String>,
    private val type: String
) : (String) -> Boolean {

    /**
     * collectionOf is looked up twice per entry, once for each excluded collection set.
     */
    override fun invoke(it: String) =
        options.collectionOf(it) !in allRoyaltyFreeCollections &&
                options.collectionOf(it) !in allLegacyCollections &&
                options.modelOf(it) !in allLegacyModels &&
                options.typeOf(it) == type
}
