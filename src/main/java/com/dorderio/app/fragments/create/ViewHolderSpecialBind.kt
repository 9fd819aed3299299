/*
 * Finds a child view by id in the holder's item view and throws if the id is missing.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderSpecialBind(private val thisBind: RecyclerView.ViewHolder, private val id: Int) : () -> View  {
    override fun invoke(): View = thisBind.itemView.findViewById<View>(id)!!
}
