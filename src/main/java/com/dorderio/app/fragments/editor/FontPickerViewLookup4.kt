/*
 * Resolves the stored id to a child of the holder's item view, and an absent view throws
 * NullPointerException.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FontPickerViewLookup4(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
