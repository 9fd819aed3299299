/*
 * Returns a lambda that finds the view by id each time it runs; a missing id throws
 * NullPointerException.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun RecyclerView.ViewHolder.bindView(id: Int): () -> View = {
    itemView.findViewById<View>(id)!!
}
