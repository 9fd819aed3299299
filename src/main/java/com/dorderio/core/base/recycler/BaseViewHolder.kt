package com.dorderio.core.base.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of an ItemLayoutAdapter, filled by [bind]. */
abstract class BaseViewHolder<T>(v: View) : RecyclerView.ViewHolder(v) {
    abstract fun bind(item: T, position: Int)
}
