/*
 * Maps an entry to the value options.collectionOf returns.
 */
package com.dorderio.app.fragments.create

class ModelKeyMapper(
    private val options: SearchOptions
) : (String) -> String {

    override fun invoke(it: String) = options.collectionOf(it)
}
