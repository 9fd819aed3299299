/*
 * Looks up the view with the given id in the holder's item view each time it is invoked.
 */
package com.dorderio.app.fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

class AnimatedPreviewViewHolderBind(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : Lambda<View>(0), () -> View {
    override fun invoke(): View {
        // Throws NullPointerException when no view with that id exists.
        return holder.itemView.findViewById<View>(id)!!
    }
}
