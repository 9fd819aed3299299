package com.dorderio.app.fragments.editor

/**
 * Delegates to checkTemplates, which sends nothing when no restricted template is set.
 */
class PageOrderRefreshFromNetwork1Errors5(val order: PageOrder) {
    suspend fun checkTemplates() {
         return order.checkTemplates()
    }
}
