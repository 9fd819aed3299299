/*
 * Looks up an optional view by resource id in a recycler holder's item view.
 */
package com.dorderio.app.fragments.create

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewBindOptional2(private val holder: RecyclerView.ViewHolder, private val resId: Int) : () -> View? {
    /**
     * The cast to View cannot fail, so null means only that no view has this id.
     */
    override fun invoke(): View? = holder.itemView.findViewById<View>(resId) as? View
}
