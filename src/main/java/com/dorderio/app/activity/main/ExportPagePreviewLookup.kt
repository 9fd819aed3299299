/*
 * Deferred lookup that finds a view by id in the holder's item view on each call, and throws if it
 * is absent.
 */
package com.dorderio.app.activity.main

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ExportPagePreviewLookup(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
