/*
 * Finds the view with the given id in the holder's item view on each call; a missing view throws.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.functions.Function0

class HolderItemView5(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
