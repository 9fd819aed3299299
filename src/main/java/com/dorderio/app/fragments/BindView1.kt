package com.dorderio.app.fragments

import android.view.View

// Looks up a view in the holder's item view by id
internal class BindView1(private val thisBind: androidx.recyclerview.widget.RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Searches on every call; a missing id throws, since the return is non-null.
     */
    override fun invoke(): View = thisBind.itemView.findViewById<View>(id)!!
}
