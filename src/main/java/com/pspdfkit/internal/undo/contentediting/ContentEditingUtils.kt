/*
 * Extension properties that snapshot an update's version, selection and cursor as UndoData.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo

/**
 * Delegates to the block's current updateInfo.
 */
internal val TextBlock.undoData: UndoData
    get() = updateInfo.undoData

internal val UpdateInfo.undoData: UndoData
    get() = UndoData(version, selection, cursor)
