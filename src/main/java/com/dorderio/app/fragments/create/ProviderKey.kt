/*
 * Reusable function object that returns only the key of a map entry.
 */
package com.dorderio.app.fragments.create

internal object ProviderKey : (Map.Entry<String, List<String>>) -> String {
    override fun invoke(e: Map.Entry<String, List<String>>) = e.key
}
