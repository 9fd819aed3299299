/*
 * Looks up one child view by id in the holder's item view, and a missing view throws
 * NullPointerException.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FontPickerViewLookup3(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
