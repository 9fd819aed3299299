/*
 * Builds a callable that runs findViewById on the holder's item view at every invocation, and
 * throws when no view matches.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class AddAndSearchUsersViewHolderSpecialBind2<out T : View>(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> T {
    override operator fun invoke(): T = holder.itemView.findViewById<T>(id)!!
}
