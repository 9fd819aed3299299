/*
 * Delegates to the order's checkRestrictions extension, which sends the restrictions-loaded event.
 */
package com.dorderio.app.fragments.editor

class PageOrderRefreshCheckRestrictions(val order: PageOrder) {
    suspend fun checkRestrictions() {
        return order.checkRestrictions()
    }
}
