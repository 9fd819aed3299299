/*
 * Returns a lambda that looks up the view by id when invoked and fails if it is absent.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun RecyclerView.ViewHolder.bindView(id: Int): () -> View = {
    itemView.findViewById<View>(id)!!
}
