/*
 * Looks up the view with this id on every call, returning it as a CompoundButton, or null when
 * absent or another type.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

class FormatOrderViewHolderBindOptional(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> CompoundButton? {
    override fun invoke(): CompoundButton? = holder.itemView.findViewById<View>(id) as? CompoundButton
}
