/*
 * Looks up a child by id in a recycler cell, returning it only if it is a TextView, else null.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MediaPickerViewHolderSpecialBindOptional2(val holder: RecyclerView.ViewHolder, val id: Int) : Function0<TextView?> {
    override fun invoke() = holder.itemView.findViewById<View?>(id) as? TextView
}
