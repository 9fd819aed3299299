/*
 * Returns a lambda that, when invoked, looks up the view with id in the holder's itemView.
 */
package com.dorderio.app.fragments.template

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun TemplatePreviewViewFinder(holder: RecyclerView.ViewHolder, id: Int) = { holder.itemView.findViewById<View>(id) }
