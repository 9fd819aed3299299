/*
 * Finds a view by id in a holder's item view on each call, returning null when it is absent or not
 * a TextView.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

private class OptionalTextViewLookup(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View? {
    override fun invoke() = holder.itemView.findViewById<View>(id) as? TextView
}
