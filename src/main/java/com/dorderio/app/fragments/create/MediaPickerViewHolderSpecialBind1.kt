/*
 * Finds a required child view by id in a recycler cell, throwing when none exists.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MediaPickerViewHolderSpecialBind1(val holder: RecyclerView.ViewHolder, val id: Int) : Function0<View> {
    override fun invoke() = holder.itemView.findViewById<View>(id)!!
}
