package com.dorderio.app.fragments.editor

/**
 * formatsLoaded is fixed at construction, so later changes to the flag are not seen.
 */
class PageOrderRefreshFromNetwork1Errors2(val formatsLoaded: Boolean, val order: PageOrder) {
    suspend fun invoke() {
        return PageOrder.checkFormats(formatsLoaded, order)
    }
}
