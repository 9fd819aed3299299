/*
 * Binds each ContactItem of a mutable list into a row inflated from the given layout. Recycled
 * rows are reused, and remote pictures are loaded with Picasso. Because items is a public field,
 * callers can edit or replace the list directly.
 */
package com.dorderio.app.activity.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.dorderio.pdf.R
import com.squareup.picasso.Picasso

/** The people lists' adapter: each [items] row in [layout] (its name, its detail and its icon or picture). */
class ContactListAdapter(private val context: Context, @LayoutRes private val layout: Int, @JvmField var items: ArrayList<ContactItem>) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int): ContactItem = items[position]

    /**
     * Ids are positions, so a row's id changes whenever items are inserted or removed before it.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its old contents, so every field below is set again for the new
        // item.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.tvName).text = item.displayName
        view.findViewById<TextView>(R.id.tvDetail).apply { text = item.detail; isVisible = item.detail.isNotEmpty() }
        val photo = view.findViewById<ImageView>(R.id.ivPhoto)
        // Cancels any load still pending on a recycled image view, so a previous row's picture
        // cannot arrive after this row's image is set.
        Picasso.get().cancelRequest(photo)
        // A fixed icon wins over a picture URL. With neither (iconRes 0 and an empty photoUrl),
        // the placeholder avatar is shown.
        when {
            item.iconRes != 0 -> photo.setImageResource(item.iconRes)
            item.photoUrl.isNotEmpty() -> Picasso.get().load(item.photoUrl).placeholder(R.drawable.avatar_placeholder_circle).into(photo)
            else -> photo.setImageResource(R.drawable.avatar_placeholder_circle)
        }
        return view
    }
}
