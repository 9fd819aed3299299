/*
 * Finds a child view by id in the holder's item view per call; null if absent.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LeafViewHolderOptionalView(private val holder: RecyclerView.ViewHolder, private val id: Int): () -> View? {
    override fun invoke(): View? = holder.itemView.findViewById(id)
}
