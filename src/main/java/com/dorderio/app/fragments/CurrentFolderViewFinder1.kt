/*
 * Lazily finds the view with the given id in the holder's item view, throwing if missing.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CurrentFolderViewFinder1(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
