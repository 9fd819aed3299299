/*
 * Predicate over contextual toolbar items that returns true for any disabled item, for paste when
 * removePaste is set, and for highlight, redact and link when removeAnnotations is set.
 */
package com.dorderio.dynamic

import com.dorderio.pdf.R
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem

private class ContextualToolbarItemFilter(
    private val removePaste: Boolean,
    private val removeAnnotations: Boolean,
) : (ContextualToolbarMenuItem) -> Boolean {
    /**
     * Since && binds tighter than ||, each flag gates only its own ids.
     */
    override fun invoke(item: ContextualToolbarMenuItem): Boolean =
        !item.isEnabled || removePaste && item.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation || removeAnnotations && (item.id == R.id.pspdf__text_selection_toolbar_item_highlight
                || item.id == R.id.pspdf__text_selection_toolbar_item_redact || item.id == R.id.pspdf__text_selection_toolbar_item_link)
}
