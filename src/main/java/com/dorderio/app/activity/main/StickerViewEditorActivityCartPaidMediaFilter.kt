/*
 * Selects media that are paid, not covered by a subscription, and carry purchase JSON.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media

internal object StickerViewEditorActivityCartPaidMediaFilter : (Media) -> Boolean {
    override fun invoke(m: Media): Boolean =
        m.paid && !m.includedInSubscription && m.purchaseJson != null
}
