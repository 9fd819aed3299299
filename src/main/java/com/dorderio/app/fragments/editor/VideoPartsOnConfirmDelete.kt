/*
 * Builds a confirm-dialog callback that removes from the project the part at the list's offset
 * plus the given position.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

class VideoPartsOnConfirmDelete(private val parts: VideoParts, private val position: Int) {
    val onConfirmDelete = { it: DialogInterface ->
        with(parts) {
            project.removePart(offset() + position)
        }

        Unit
    }
}
