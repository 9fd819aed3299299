/*
 * Callback run with a RecyclerView that starts loading an ad URL into the holder's image view
 * through AdImageLoader.
 */
package com.dorderio.app.utilities

import androidx.recyclerview.widget.RecyclerView

class AdOnLaidOut<T>(private val position: Int, private val holder: OurAdList.AdViewHolder<T>, private val url: String) : (RecyclerView) -> Unit {
    override fun invoke(recyclerView: RecyclerView) {
        // Skips the load if the holder has since been rebound to another position, so a reused
        // view never gets a stale image.
        if (position == holder.position) {
            holder.recycler?.loadUriWithViewForCaller(
                url, holder.ivImage, null, null, holder,
                AdImageLoader.instance::loadImage, null
            )
        }
    }
}
