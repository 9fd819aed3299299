/*
 * Returns a lambda that searches itemView by id on each invocation and throws when no view
 * matches.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun RecyclerView.ViewHolder.bindView(id: Int): () -> View = {
    itemView.findViewById<View>(id)!!
}
