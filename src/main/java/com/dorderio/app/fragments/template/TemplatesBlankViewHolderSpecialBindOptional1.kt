/*
 * Each call finds the child view with this id in the holder's item view. It returns null, not
 * throwing, when the view is missing or not a TextView.
 */
package com.dorderio.app.fragments.template

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

internal class TemplatesBlankViewHolderSpecialBindOptional1(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> TextView? {
    override fun invoke(): TextView? {
        return holder.itemView.findViewById<View>(id) as? TextView
    }
}
