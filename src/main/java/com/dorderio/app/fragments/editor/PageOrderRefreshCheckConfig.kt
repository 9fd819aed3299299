/*
 * Keeps a PageOrder so that PageOrder.checkConfig can run its config check later.
 */
package com.dorderio.app.fragments.editor

class PageOrderRefreshCheckConfig(val order: PageOrder) {
    suspend fun checkConfig() {
        return PageOrder.checkConfig(order)
    }
}
