/*
 * Resolves a view by id within the holder's itemView each time it is invoked; fails with an
 * exception if missing.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class ViewHolderBind5(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
