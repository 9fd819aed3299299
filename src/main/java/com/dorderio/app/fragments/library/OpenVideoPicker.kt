/*
 * Handles a dialog button by launching VideoPickerActivity in the library-video flow, passing the
 * brand kit context as its ordinal and the current folder id.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.core.util.newIntentForClass

internal class OpenVideoPicker(private val videos: BrandKitVideos) : (DialogInterface) -> Unit {
    override fun invoke(d: DialogInterface) {
        val pairs = arrayOf<Pair<String, Any?>>(
            "argMediaPickingFlow" to "LIBRARY_VIDEO",
            "argBrandKitContext" to videos.brandKitContext.ordinal,
            "argFolderId" to videos.currentFolderId
        )
        // When the fragment is detached, activity is null, so no intent is built and nothing is
        // started.
        videos.activity?.run {
            newIntentForClass(VideoPickerActivity::class.java, *pairs)
        }?.let {
            videos.startActivity(it)
        }
    }
}
