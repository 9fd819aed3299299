package com.dorderio.core.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

/** A Picasso request for [path] (a URL, or a file path). */
fun load(path: String?): RequestCreator = Picasso.get().load(path)

fun RequestCreator.applyTransformation(transformation: Transformation): RequestCreator = transform(transformation)

fun RequestCreator.resize(width: Float, height: Float): RequestCreator = resize(width.toInt(), height.toInt())

/** Shows [drawable] (if any) while loading; with [noFade] the image replaces it without fading in. */
fun RequestCreator.placeholder(drawable: Drawable?, noFade: Boolean): RequestCreator =
    (if (drawable != null) placeholder(drawable) else this).also { if (noFade) it.noFade() }

/** Loads into [view] and hands whether it worked to [onResult] with [fragment], while it is still added. */
fun <F : Fragment> RequestCreator.loadInto(view: ImageView, fragment: F, onResult: (F, Boolean) -> Unit) =
    into(view, object : Callback {
        override fun onSuccess() {
            if (fragment.isAdded) onResult(fragment, true)
        }

        override fun onError(e: Exception?) {
            if (fragment.isAdded) onResult(fragment, false)
        }
    })

/** Loads the bitmap in the background and hands it (null when it failed) to [callback] while [fragment] is still added. */
fun <F : Fragment> RequestCreator.fetch(fragment: F, callback: F.(Bitmap?) -> Unit) {
    val context = fragment.context ?: return
    fetch(context) { bitmap -> if (fragment.isAdded) fragment.callback(bitmap) }
}

/** Loads into [view] and hands whether it worked to [callback] on [activity], unless it is finishing by then. */
fun <A : android.app.Activity> RequestCreator.into(view: ImageView, activity: A, callback: A.(Boolean) -> Unit) =
    into(view, object : Callback {
        override fun onSuccess() {
            if (!activity.isFinishing) activity.callback(true)
        }

        override fun onError(e: Exception?) {
            if (!activity.isFinishing) activity.callback(false)
        }
    })

/** Loads the bitmap in the background and hands it (null when it failed) to [callback] on [activity], unless it is finishing. */
fun <A : android.app.Activity> RequestCreator.fetch(activity: A, callback: (A, Bitmap?) -> Unit) =
    fetch(activity as android.content.Context) { bitmap -> if (!activity.isFinishing) callback(activity, bitmap) }

/** Applies [transformation]; with [drawErrorIcon] a failed load shows the thumbnail error icon. */
fun RequestCreator.loadInto(transformation: Transformation, drawErrorIcon: Boolean): RequestCreator =
    transform(transformation).also { if (drawErrorIcon) it.error(com.dorderio.core.R.drawable.thumbnail_error) }

/** Shows, while loading, a grey box the list's size less [horizontalPadding] and [verticalPadding]. */
fun RequestCreator.loadPlaceholder(recycler: com.dorderio.core.base.recycler.Recycler<*>, horizontalPadding: Int = 0, verticalPadding: Int = 0): RequestCreator =
    placeholder(android.graphics.drawable.GradientDrawable().apply {
        setColor(android.graphics.Color.LTGRAY)
        setSize((recycler.recyclerView.width - horizontalPadding).coerceAtLeast(1), (recycler.recyclerView.height - verticalPadding).coerceAtLeast(1))
    })
