package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// Yields null when the view is missing or is not a TextView
private fun RecyclerView.ViewHolder.bindOptionalView(id: Int): () -> View? = {
    itemView.findViewById<View>(id) as? TextView
}
