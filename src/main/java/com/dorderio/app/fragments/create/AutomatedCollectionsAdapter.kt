/*
 * Binds FormatCategory items into preview cards. Each card shows the category name and a preview
 * image chosen by the category id. Tapping the image records an analytics event and then sends an
 * open-collection event that carries the id. The DiffUtil callback passed to ItemLayoutAdapter
 * decides which cards rebind.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.dorderio.app.EventParams
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.recycler.ItemLayoutAdapter
import com.dorderio.pdf.R

class AutomatedCollectionsAdapter : ItemLayoutAdapter<FormatCategory>(R.layout.item_automated_collection_preview, object : DiffUtil.ItemCallback<FormatCategory>() {
    /**
     * Matched items count as unchanged whenever their versions are equal, so a version change is
     * what triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: FormatCategory, newItem: FormatCategory) = oldItem.version == newItem.version
    /**
     * Items are matched by equals, so an item that stops being equal to its old self is treated as
     * a removal plus an insertion rather than an update.
     */
    override fun areItemsTheSame(oldItem: FormatCategory, newItem: FormatCategory) = oldItem == newItem
}) {
  companion object {
    private const val WELCOME_KIT_ID_STRING = "small_welcome_kit"
    private const val QUOTE_SET_ID_STRING = "quote_set_social_media"
    private const val PHOTO_COLLAGE_ID_STRING = "photo_collage"
    private const val SOCIAL_MEDIA_SET_ID_STRING = "social_media_set"

    @JvmStatic
    private fun openCollection(item: FormatCategory, v: View) {
      // Tracks the click first, then sends the event, and both are keyed by the collection id.
      Analytics.track("Automated collection click", EventParams.of("item", item.id))
      Event("cmdOpenCollection", item.id).send()
    }
  }

  override fun bindItem(v: View, item: FormatCategory, position: Int, viewHolder: ItemViewHolder) {

    v.findViewById<TextView>(R.id.tvName).text = item.name

    // preview drawable per collection id
    val drawableId = when (item.id) {
      // Ids are matched as exact strings, and any id not listed here falls back to the shared
      // default image.
      QUOTE_SET_ID_STRING -> 2131232182
      PHOTO_COLLAGE_ID_STRING -> 2131232180
      WELCOME_KIT_ID_STRING -> 2131232184
      SOCIAL_MEDIA_SET_ID_STRING -> 2131232183
      else -> 2131232181
    }

    val ivTemplate = v.findViewById<ImageView>(R.id.ivTemplate)
    // Set on each bind together with the image, so a recycled view always shows this frame.
    ivTemplate.setBackgroundResource(R.drawable.rectangle_bg_dark_solid_stroke_rounded_12dp)
    ivTemplate.setImageResource(drawableId)
    // The listener captures this item, so rebinding a recycled view points the click at the
    // current item.
    ivTemplate.setOnClickListener { openCollection(item, it) }

  }

}
