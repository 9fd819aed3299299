/*
 * Shows a ListAdapter's items through one layout resource: every position reports that resource as
 * its view type, each new holder inflates it, and binding passes the item, position and holder on
 * to bindItem, which subclasses implement.
 */
package com.dorderio.core.base.recycler

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dorderio.core.util.inflate

/**
 * An adapter displaying items that all use the same layout resource, which also serves as their
 * view type.
 */
abstract class ItemLayoutAdapter<T>(
        private val itemLayoutRes: Int,
        diff: DiffUtil.ItemCallback<T>
) : ListAdapter<T, BaseViewHolder<T>>(diff) {

    @Suppress("PrivatePropertyName")
    inner class ItemViewHolder(v: View) : BaseViewHolder<T>(v) {

        override fun bind(item: T, position: Int) = bindItem(itemView, item, position, this)
    }

    abstract fun bindItem(v: View, item: T, position: Int, viewHolder: ItemViewHolder)

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) =
            holder.bind(getItem(position), position)

    /**
     * Since the view type is the layout resource itself, viewType adds nothing here and is not
     * read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
            ItemViewHolder(parent.inflate(itemLayoutRes))

    override fun getItemViewType(position: Int): Int = itemLayoutRes
}
