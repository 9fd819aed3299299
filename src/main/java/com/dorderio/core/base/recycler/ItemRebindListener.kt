package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Attach as a recycler listener so holders that opt in are bound again when recycled; holders of
 * other types are ignored.
 */
open class ItemRebindListener<T> : RecyclerView.RecyclerListener {

    /**
     * Binds a recycled holder to its item again if the holder asks for it
     * and is still attached to a recycler.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? RecyclerViewHolder<T>)?.let { holder ->
            holder.boundPosition()?.takeIf { holder.shouldRebindOnRecycle() }?.let { position ->
                holder.recycler?.let { recycler ->
                    holder.rebind(position, recycler.items[position])
                }
            }
        }
    }
}
