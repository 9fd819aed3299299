/*
 * Looks up the view with the given id in the holder's item view each time it is invoked, returning
 * it as a TextView.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Lambda

class AnimatedPreviewViewHolderBindOptionalText(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : Lambda<TextView?>(0), () -> TextView? {
    override fun invoke(): TextView? {
        // Null when the id is absent or the view found is not a TextView.
        return holder.itemView.findViewById<View>(id) as? TextView
    }
}
