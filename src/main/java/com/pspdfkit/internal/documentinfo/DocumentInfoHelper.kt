package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.LocalizationUtils

/**
 * A group is hidden when none of its items has a value, except for the content group while editing.
 */
internal fun DocumentInfoGroup.shouldHideGroup(context: Context, isInEditingMode: Boolean): Boolean {
    // An item counts as visible when it has a label value. Visibility here ignores the item's
    // isHidden flag.
    val firstVisibleItem = items.firstOrNull { item ->
        if (item is PageBindingDocumentInfoItem) {
            // The page binding item always has a label value, so it counts only when that value
            // differs from the localized "unknown" text.
            item.getLabelValue(context) != LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
        } else {
            item.getLabelValue(context).isNotEmpty()
        }
    }
    val hasNoVisibleItems = firstVisibleItem == null

    // While editing, the content group is never hidden, even when all its items are empty.
    return if (isInEditingMode && type == DocumentInfoGroup.Type.CONTENT) {
        false
    } else {
        hasNoVisibleItems
    }
}

/**
 * Helper function for the [DocumentInfoItem] to know if it should be hidden or not.
 *
 * @param state Document info state.
 * @return Returns true if, the document info is not in editing mode and the item is hidden
 * false if the item is not hidden or the document is in editing mode.
 */
internal fun DocumentInfoItem.shouldHideItem(state: DocumentInfoState): Boolean = !state.isInEditingMode && isHidden

internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(documentInfoState: DocumentInfoState) {
    // Without a theme configuration, the icon set when the group was built is kept.
    val themeConfiguration = documentInfoState.themeConfiguration ?: return
    iconResourceId = when (type) {
        DocumentInfoGroup.Type.SIZE -> themeConfiguration.documentInfoSizeIcon
        DocumentInfoGroup.Type.CHANGES -> themeConfiguration.documentInfoChangesIcon
        else -> themeConfiguration.documentInfoContentIcon
    }
}
