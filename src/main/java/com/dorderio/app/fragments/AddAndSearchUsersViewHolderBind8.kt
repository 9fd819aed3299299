/*
 * Returns a lambda that finds the view by id lazily per call; a missing view throws.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun RecyclerView.ViewHolder.bindView(id: Int): () -> View = {
    itemView.findViewById<View>(id)!!
}
