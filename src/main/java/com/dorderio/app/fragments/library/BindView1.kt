/*
 * Finds the view with this id in the holder's item view on each call, and throws if it is missing.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class BindView1<out T : View>(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> T {
    override fun invoke(): T = holder.itemView.findViewById<T>(id)!!
}
