/*
 * Predicate over text selection popup items, returning true for disabled items and for items
 * matched by three separate flags: paste, the annotation group of highlight, link, underline and
 * strikeout, and redaction alone.
 */
package com.dorderio.dynamic

import com.dorderio.pdf.R
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem

private class TextSelectionPopupItemFilter(
    private val removePaste: Boolean,
    private val removeAnnotations: Boolean,
    private val removeRedaction: Boolean
) : (PopupToolbarMenuItem) -> Boolean {
    /**
     * Unlike the contextual toolbar filter, redact is gated by removeRedaction rather than
     * removeAnnotations.
     */
    override fun invoke(item: PopupToolbarMenuItem): Boolean =
        !item.isEnabled || removePaste && item.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation || removeAnnotations && (item.id == R.id.pspdf__text_selection_toolbar_item_highlight
                || item.id == R.id.pspdf__text_selection_toolbar_item_link || item.id == R.id.pspdf__text_selection_toolbar_item_underline
                || item.id == R.id.pspdf__text_selection_toolbar_item_strikeout) || removeRedaction && item.id == R.id.pspdf__text_selection_toolbar_item_redact
}
