/*
 * Each call searches the holder's item view for the stored id, and throws NullPointerException if
 * nothing matches.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FontPickerViewLookup5(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
