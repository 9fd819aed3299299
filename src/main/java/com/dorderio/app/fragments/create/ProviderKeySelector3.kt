/*
 * Returns a provider map entry's key and ignores its string list.
 */
package com.dorderio.app.fragments.create

internal object ProviderKeySelector3 : (Map.Entry<String, List<String>>) -> String {
    override fun invoke(_entry: Map.Entry<String, List<String>>) = _entry.key
}
