/*
 * Captures a view holder and an ID so a child-view lookup can be deferred.
 */
package com.dorderio.core.fragment

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

private class RecyclerDialogFragmentEmptyViewBind(
    private val holder: RecyclerView.ViewHolder,
    @IdRes private val id: Int
) : (()->View) {
    /**
     * Searches the holder's item view again on every call; the result is not cached.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
