/*
 * Each call finds the child view with this id in the holder's item view, throwing
 * NullPointerException if none exists.
 */
package com.dorderio.app.fragments.template

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class TemplatesBaseTemplateViewHolderSpecialBind2(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
