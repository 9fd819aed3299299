package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Point
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
// Mended: the fitting, loading and resizing helpers stand under these names; a placeholder and a key are the request's own.
import com.dorderio.app.utilities.fitSizeToBounds as scaleToFit
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.load as imageCreator
import com.dorderio.core.util.resize as resizeTo

internal class ShowPreviewBitmap(private val screenSize: Point, private val postItem: PostItem) : (SchedulePostActivity, Bitmap?) -> Unit {
    override fun invoke(activity: SchedulePostActivity, bitmap: Bitmap?) {
        // A null bitmap loads nothing and leaves the preview as it was. The bounds are the screen
        // minus the toolbar, e.g. 1080x1920 with a 168px toolbar gives 1080x1752.
        bitmap?.let { bitmap ->
            val originalSize = Size(bitmap.width, bitmap.height)
            // Fit the image into the screen area left below the toolbar
            val scaledDesignSize = scaleToFit(originalSize, Size(screenSize.x, screenSize.y - ToolbarActivity.toolbarHeight()))

            // The bitmap only supplies dimensions. The image is fetched again from its URL at the
            // scaled size and cached under that URL.
            imageCreator(postItem.imageUrl()).placeholder(activity.placeholderDrawable(scaledDesignSize))
                .resizeTo(scaledDesignSize.width, scaledDesignSize.height)
                .stableKey(postItem.imageUrl())
                .into((activity.previewView))
        }
    }
}
