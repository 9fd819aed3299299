/*
 * Returns a lookup function that searches the holder's item view for the given id each time it
 * runs, failing on null.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class AddAndSearchUsersViewHolderSpecialBind3<out T : View>(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> T {
    override operator fun invoke(): T = holder.itemView.findViewById<T>(id)!!
}
