/*
 * Lazily finds a view by id in the holder's item view, throwing if it is absent.
 */
package com.dorderio.app.fragments

import android.view.View

internal class BindView2(private val thisBind: androidx.recyclerview.widget.RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View = thisBind.itemView.findViewById<View>(id)!!
}
