package com.dorderio.app.fragments.create

import android.widget.ImageView
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.squareup.picasso.RequestCreator

/** Loads [url] into [view] of this row, shaped by [modification]; [callback] is called on [target] with the outcome. */
fun <T, C : RecyclerViewHolder<T>> RecyclerViewHolder<T>.loadImage(
    url: String?, view: ImageView, target: C,
    modification: (Recycler<T>.(RequestCreator) -> Unit)? = null,
    callback: (C.(success: Boolean) -> Unit)? = null
) = loadUriWithViewForCaller(url, view, null, null, target, modification, callback)
