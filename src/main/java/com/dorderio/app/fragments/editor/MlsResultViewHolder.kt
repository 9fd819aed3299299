package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.MlsResult
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.pdf.R

/** The MLS text picker's header: the listing its texts come from, as the MLS list shows it selected. */
class MlsResultViewHolder(picker: MlsTextPicker, v: View, result: MlsResult) : RecyclerViewHolder<MediaItem>(picker, v, false) {
    init {
        v.findViewById<TextView>(R.id.tvTitle).text = result.title
        v.findViewById<TextView>(R.id.tvDescription).text = result.description
        v.findViewById<View>(R.id.bSelect).visibility = View.GONE
        loadUriWithView(result.images.firstOrNull()?.url(), v.findViewById<ImageView>(R.id.ivImage))
    }

    override fun bindItem(position: Int, item: MediaItem) { }
}
