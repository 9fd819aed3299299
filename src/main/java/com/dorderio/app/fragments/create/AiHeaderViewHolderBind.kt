/*
 * Function that finds the child view with the given id in a holder's item view; throws if it is
 * absent.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private class AiHeaderViewHolderBind(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke() = holder.itemView.findViewById<View>(id)!!
}
