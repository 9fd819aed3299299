package com.dorderio.app.widget

import com.dorderio.app.fragments.library.BrandKitContext

/** What can be done with a video project. */
enum class VideoAction {
    EDIT, SHARE, SAVE, UPLOAD_TO_YOUTUBE, UPLOAD_TO_MY_ASSETS, UPLOAD_TO_WORKSPACE_ASSETS, VIEW, DELETE, DUPLICATE;

    /** A screen that picks or makes a video for somewhere: a brand kit or YouTube. */
    interface PublishContext {
        var publishToYouTube: Boolean
        var contextToAddResult: BrandKitContext?
    }
}
