/*
 * Finds a view by id in the holder's item view on each call, and throws if it is missing.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ImagePlaceholderViewFinder(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke() = holder.itemView.findViewById<View>(id)!!
}
