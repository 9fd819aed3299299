/*
 * Delegates to the order's checkTemplates extension, which sends an event only for restricted
 * templates.
 */
package com.dorderio.app.fragments.editor

class PageOrderRefreshCheckTemplates(val order: PageOrder) {
    suspend fun checkTemplates() {
         return order.checkTemplates()
    }
}
