/*
 * Returns a check that is evaluated later, true only while the holder is still bound at position.
 */
package com.dorderio.app.fragments.editor

fun isCurrentPosition(
    position: Int,
    holder: PageOrder.ViewHolder
): () -> Boolean = {
    position == holder.adapterPosition
}
