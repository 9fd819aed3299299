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

    /** A screen that plays the video previews of the projects it lists. */
    interface Host {
        /** The cache the previews are played from; null while there is none. */
        val videoCache: Any?
        fun stopVideoPreview()
        /** The file type [project] is shown as, where the host knows it. */
        fun getExtensionFor(project: com.dorderio.app.model.VideoProject): String?
    }
}
