package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Finds the view with [id] in the holder's item view. */
class ViewHolderBindLambda2(private val holder: RecyclerView.ViewHolder, private val id: Int) : (() -> View) {
    /**
     * Searches anew on each call; a missing id throws instead of returning null.
     */
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
