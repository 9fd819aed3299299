/*
 * Returns true only while the holder's fragment is alive and the holder is still at the captured
 * position; the url argument is ignored.
 */
package com.dorderio.app.fragments.create

import com.dorderio.core.util.isAlive

private class IsHolderCurrent(
    private val position: Int
) : suspend (MediaPicker.ViewHolder, String) -> Boolean {

    override suspend fun invoke(holder: MediaPicker.ViewHolder, url: String) =
        holder.recycler?.fragment?.isAlive == true && position == holder.itemPosition
}
