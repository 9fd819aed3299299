/*
 * Finds a child of the holder's item view by id on each invocation, returning null instead of
 * failing.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class TransitionViewHolderOptionalView(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View? {
    override fun invoke(): View? = holder.itemView.findViewById<View>(id)
}
