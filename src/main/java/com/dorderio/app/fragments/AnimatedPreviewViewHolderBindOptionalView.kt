/*
 * Looks up the view with the given id in the holder's item view each time it is invoked.
 */
package com.dorderio.app.fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

class AnimatedPreviewViewHolderBindOptionalView(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : Lambda<View?>(0), () -> View? {
    override fun invoke(): View? {
        // Null when the item view holds no view with that id.
        return holder.itemView.findViewById(id)
    }
}
