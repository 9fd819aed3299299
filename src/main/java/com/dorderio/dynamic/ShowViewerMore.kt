package com.dorderio.dynamic

import com.dorderio.core.base.Pager

/**
 * Calls showMore on the pager's coordinator, and does nothing when there is none.
 */
class ShowViewerMore(private val pager: Pager) : Function0<Unit> {
    override fun invoke() {
        PspdfDocument.coordinatorFor(pager)?.showMore()
    }
}
