package com.dorderio.core.util

import com.squareup.picasso.RequestCreator

/** A Picasso request for the image at [url]; with no url the target gets only its placeholder. */
fun loadImage(url: String?): RequestCreator = picasso.load(url)

/**
 * Scales the image down to the width of one column of [recycler] plus [sizeCoverIncrement],
 * keeping its proportions; left as it is while the list has no width yet.
 */
fun RequestCreator.fitForRecycler(recycler: com.dorderio.core.base.recycler.Recycler<*>, sizeCoverIncrement: Int = 0): RequestCreator {
    val list = recycler.recyclerView
    val width = (list.width - list.paddingLeft - list.paddingRight) / recycler.spanCount.coerceAtLeast(1) + sizeCoverIncrement
    return if (width > 0) resize(width, 0).onlyScaleDown() else this
}

/** A Picasso request for the image at this url. */
fun String?.load(): RequestCreator = picasso.load(this)

fun String.loadWithPicasso(): RequestCreator = picasso.load(this)

/** Fits the image inside the target view, whole. */
fun RequestCreator.fitImage(): RequestCreator = fit().centerInside()

/** Loads into [view]; when it fails (the error image, if any, shown), [onError] gets the context and true. */
fun RequestCreator.intoView(view: android.widget.ImageView, context: android.content.Context, onError: (android.content.Context, Boolean) -> Unit) =
    into(view, object : com.squareup.picasso.Callback {
        override fun onSuccess() = Unit
        override fun onError(e: Exception?) = onError(context, true)
    })

private val pendingTargets = mutableSetOf<com.squareup.picasso.Target>()

/** Loads the bitmap and hands it (null when it failed) to [onBitmap] with [activity]. */
fun <A : android.app.Activity> RequestCreator.loadInto(activity: A, onBitmap: (A, android.graphics.Bitmap?) -> Unit) {
    // Picasso keeps targets weakly: each is held here until its answer came.
    val target = object : com.squareup.picasso.Target {
        override fun onBitmapLoaded(bitmap: android.graphics.Bitmap?, from: com.squareup.picasso.Picasso.LoadedFrom?) {
            pendingTargets.remove(this)
            onBitmap(activity, bitmap)
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: android.graphics.drawable.Drawable?) {
            pendingTargets.remove(this)
            onBitmap(activity, null)
        }

        override fun onPrepareLoad(placeHolderDrawable: android.graphics.drawable.Drawable?) = Unit
    }
    pendingTargets.add(target)
    into(target)
}
