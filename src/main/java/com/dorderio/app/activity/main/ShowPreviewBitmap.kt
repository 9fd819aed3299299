/*
 * Receives a decoded preview bitmap and uses its dimensions to compute a display size fitted to
 * the screen area below the toolbar. Picasso then loads the post's image into the preview view at
 * that size. A null bitmap leaves the view unchanged.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Point
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.fitSizeToBounds
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.load
import com.dorderio.core.util.resize

internal class ShowPreviewBitmap(private val screenSize: Point, private val postItem: PostItem) : (SchedulePostActivity, Bitmap?) -> Unit {
    override fun invoke(activity: SchedulePostActivity, bitmap: Bitmap?) {
        bitmap?.let { bitmap ->
            val originalSize = Size(bitmap.width, bitmap.height)
            // Fit the image into the screen area left below the toolbar
            val scaledDesignSize = fitSizeToBounds(originalSize, Size(screenSize.x, screenSize.y - ToolbarActivity.toolbarHeight()))

            // Passing the URL as stableKey makes Picasso use that string as the cache key instead
            // of the request URI.
            load(postItem.imageUrl()).placeholder(activity.placeholderDrawable(scaledDesignSize))
                .resize(scaledDesignSize.width, scaledDesignSize.height)
                .stableKey(postItem.imageUrl())
                .into((activity.previewView))
        }
    }
}
