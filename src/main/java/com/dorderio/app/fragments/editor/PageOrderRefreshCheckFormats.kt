/*
 * Stores a formatsLoaded flag with an order and passes both to PageOrder.checkFormats.
 */
package com.dorderio.app.fragments.editor

class PageOrderRefreshCheckFormats(val formatsLoaded: Boolean, val order: PageOrder) {
    suspend fun invoke() {
        return PageOrder.checkFormats(formatsLoaded, order)
    }
}
