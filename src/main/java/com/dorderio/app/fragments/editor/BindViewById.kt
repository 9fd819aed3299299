package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Repeats the lookup on every call.
 */
class BindViewById<out V : View>(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> V {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): V {
        // Fails fast when the holder's item view has no view with this id
        val view: View = holder.itemView.findViewById<View>(id)!!
        // Unchecked: a wrong view type fails later, where the caller uses it.
        return view as V
    }
}
