/*
 * Handles an item delivered for new content by inserting it into the group that matches the
 * content key. On success it puts the content first in the cached contents and reports
 * insertedContent; otherwise it shows an insert error.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.cachedContents

internal class PlaceholderAssetSetupAddCallback(
    private val setup: PlaceholderAssetSetup<*>,
    private val content: BrandKitContent,
    private val insertedContent: BrandKitContent
): (BrandKitItem?) -> Unit {

    override fun invoke(item: BrandKitItem?) {
        with(setup) {
            val added =
                findGroupFor(content.contentKey)?.let {
                    insertIntoGroup(it, content.contentKey, item)
                }

            // Null when no group matches the key or when insertIntoGroup returns null.
            if (added != null) {
                cachedContents(brandKitContext)?.add(0, content)

                onContentInserted(insertedContent)
            } else {
                showInsertError()
            }
        }
    }

}
