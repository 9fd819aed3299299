/*
 * Finds a child by id in a recycler cell as an ImageView, or null when it is absent or another
 * type.
 */
package com.dorderio.app.fragments.create

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.View

class MediaPickerViewHolderSpecialBindOptional1(val holder: RecyclerView.ViewHolder, val id: Int) : Function0<ImageView?> {
    override fun invoke() = holder.itemView.findViewById<View?>(id) as? ImageView
}
