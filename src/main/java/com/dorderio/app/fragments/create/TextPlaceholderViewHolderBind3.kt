/*
 * Looks up a view by resource id in a recycler holder's item view on each call.
 */
package com.dorderio.app.fragments.create

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TextPlaceholderViewHolderBind3(private val holder: RecyclerView.ViewHolder, private val resId: Int) : () -> View {
    /**
     * The !! throws when the item view has no view with this id.
     */
    override fun invoke(): View = holder.itemView.findViewById<View>(resId)!!
}
