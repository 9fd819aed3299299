/*
 * A position callback that has Schedule rebind the captured holder's item view to the given
 * position.
 */
package com.dorderio.app.fragments

class ItemViewAction(
    private val _this: Schedule,
    private val viewHolder: Schedule.ViewHolder
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        _this.bindItemView(viewHolder.itemView, position)
    }

}
