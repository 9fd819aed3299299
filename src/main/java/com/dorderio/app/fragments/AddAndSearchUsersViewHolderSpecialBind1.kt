/*
 * Builds a function object that looks up a view by id in the holder's item view on each call,
 * throwing if absent.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class AddAndSearchUsersViewHolderSpecialBind1<out T : View>(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> T {
    override operator fun invoke(): T = holder.itemView.findViewById<T>(id)!!
}
