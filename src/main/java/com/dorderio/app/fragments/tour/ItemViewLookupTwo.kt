/*
 * Looks up the view with id under the holder's item view on every call, failing via !! if absent.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.functions.Function0

class ItemViewLookupTwo(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View =
        holder.itemView.findViewById<View>(id)!!
}
