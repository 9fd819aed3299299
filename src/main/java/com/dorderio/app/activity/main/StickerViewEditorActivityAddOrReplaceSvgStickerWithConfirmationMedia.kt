/*
 * Pings the media URL, then lets the activity add the PNG sticker or show an error.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.utilities.pingUrl
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withActivity

internal suspend fun ActivityRef<StickerViewEditorActivity>.checkPngExistsAndAdd(media: Media) {
    // media.url must be set, because !! throws on null.
    val pngExists = pingUrl(media.url!!)

    withActivity {
        it.addPngOrShowError(pngExists, media)
    }
}
