/*
 * Stores the moreFormatSectionsLoaded flag with an order and passes both unchanged to
 * PageOrder.checkMoreFormats when invoke runs.
 */
package com.dorderio.app.fragments.editor

class PageOrderRefreshCheckMoreFormats(val moreFormatSectionsLoaded: Boolean, val order: PageOrder) {
    suspend fun invoke() {
        return PageOrder.checkMoreFormats(moreFormatSectionsLoaded, order)
    }
}
