/*
 * Gives a lambda that finds the holder's view by id on every call, throwing when absent.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.itemViewLookup(id: Int): () -> View = { itemView.findViewById<View>(id)!! }
