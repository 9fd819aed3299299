/*
 * Finds the view with the given id in the holder's item view and throws NullPointerException if it
 * is missing.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private class TemplateSectionBindLookup1(val holder: RecyclerView.ViewHolder, val id: Int) : (() -> View) {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
