/*
 * Acts as a deferred callback that fades in the holder's progress view and applies visibility to
 * it.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.base.fadeIn
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.isAttached

internal class SetProgressShownLambda<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.FieldsViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<T>
) : () -> Unit {
    override fun invoke() {
        // Both conditions are checked when the callback runs, so a late run does nothing once
        // progress is no longer visible or the fragment is detached.
        if (holder.isProgressVisible() && placeholders.isAttached()) {
            holder.progressView().fadeIn()
            applyVisibility(0, holder.progressView())
        }
    }
}
