/*
 * Gives TemplateSection a lambda that, when invoked, finds the view with id inside the holder's
 * itemView.
 */
package com.dorderio.app.fragments.template

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private fun TemplateSection.emptyView(holder: RecyclerView.ViewHolder, id: Int) = { holder.itemView.findViewById<View>(id) }
