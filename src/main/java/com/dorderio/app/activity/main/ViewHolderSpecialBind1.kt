/*
 * On each call, returns the view with the given id from the holder's item view, throwing
 * NullPointerException when none matches.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderSpecialBind1(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!

}
