package com.dorderio.core.util

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import java.io.File

/** The image request of [file]. */
fun picassoRequest(file: File): RequestCreator = picasso.load(file)

/** Loads the image into [target], showing [progress] until it is loaded or has failed. */
fun RequestCreator.intoWithProgress(target: ImageView, progress: View) {
    progress.visibility = View.VISIBLE
    into(target, object : Callback {
        override fun onSuccess() {
            progress.visibility = View.GONE
        }

        override fun onError(e: Exception) {
            progress.visibility = View.GONE
        }
    })
}
