/*
 * Returns a lambda, not a view; each call looks up id in itemView.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun RecyclerView.ViewHolder.itemViewLookup(id: Int) = { itemView.findViewById<View>(id) }
