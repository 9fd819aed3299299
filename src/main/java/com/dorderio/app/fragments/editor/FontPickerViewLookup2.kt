/*
 * Returns the holder's child view for the stored id, and throws NullPointerException when no such
 * view exists.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FontPickerViewLookup2(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
