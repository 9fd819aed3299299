package com.dorderio.app.activity.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Looks the view up again on every call rather than caching it.
 */
class ViewHolderSpecialBind2(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(id)
}
