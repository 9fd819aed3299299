/*
 * When a nested recycler finishes layout, logs its new height and has the holder's recycler rebind
 * the row at position. This happens only if dataKey equals that recycler's dataKey, so a null
 * recycler skips both steps.
 */
package com.dorderio.app.fragments.template

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Item
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.ErrorReporter

private fun TemplateSection.onNestedLaidOut(dataKey: String, holder: RecyclerViewHolder<Item>, position: Int, recyclerView: RecyclerView) {
    if (dataKey == holder.recycler?.dataKey) {
        ErrorReporter.log("Nested recycler laid out, height now ${recyclerView.height} for $dataKey, position $position")
        holder.recycler?.notifyItemChanged(position)
    }
}
