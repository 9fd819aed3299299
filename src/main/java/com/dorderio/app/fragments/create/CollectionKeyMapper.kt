/*
 * Maps an entry to its collection via options.collectionOf.
 */
package com.dorderio.app.fragments.create

class CollectionKeyMapper(
    private val options: SearchOptions
) : (String) -> String {

    override fun invoke(it: String) = options.collectionOf(it)
}
