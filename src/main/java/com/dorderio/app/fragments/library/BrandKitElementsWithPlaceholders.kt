package com.dorderio.app.fragments.library

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitItem
import com.dorderio.pdf.R

/**
 * A brand kit page whose folders can hold placeholders (the company's slots for the assets that
 * designs fill in): the rows before the items are its own ([headerViewCount]).
 */
abstract class BrandKitElementsWithPlaceholders<T : BrandKitItem> : BrandKitElements<T>() {
    /** The picker flows whose uploads fill a placeholder. */
    open val placeholderMediaPickingFlows: List<MediaPickingFlow> = emptyList()

    /** The flow this page was opened for. */
    var pickingFlow: MediaPickingFlow? = null

    /** Placeholders are shown even where the folder would not show them. */
    var forcePlaceholders = false

    open val hasPlaceholders: Boolean get() = editMode

    open val headerViewCount: Int get() = itemsOffset
    override val headerCount: Int get() = headerViewCount

    open val emptyViewTextId: Int get() = R.string.no_results
    override val emptyTextRes: Int get() = emptyViewTextId

    /** The items can be edited in place. */
    val isLogoEditable: Boolean get() = editMode

    /** The folder shown, or null at the top level. */
    fun currentFolder(): BrandKitFolder? = brandKitContext.folders.values.flatten().firstOrNull { it.id == currentFolderId }
}
