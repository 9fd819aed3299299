/*
 * Gives the view with the given id inside the holder's item view, and throws if there is none.
 */
package com.dorderio.app.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.functions.Function0

class ViewHolderViewLookup1(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
