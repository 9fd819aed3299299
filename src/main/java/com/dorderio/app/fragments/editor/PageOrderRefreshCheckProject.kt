/*
 * Pairs an order with the CoroutineScope it was given and passes both to PageOrder.checkProject
 * when invoke runs.
 */
package com.dorderio.app.fragments.editor

import kotlinx.coroutines.CoroutineScope

class PageOrderRefreshCheckProject(val order: PageOrder, val coroutineScope: CoroutineScope) {
    suspend fun invoke() {
        return PageOrder.checkProject(order, coroutineScope)
    }
}
