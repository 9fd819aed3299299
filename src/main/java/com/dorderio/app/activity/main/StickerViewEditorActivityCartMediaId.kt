/*
 * Maps a media item to its media id, which may be null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media

internal object StickerViewEditorActivityCartMediaId : (Media) -> String? {
    override fun invoke(m: Media): String? =
        m.mediaId

}
