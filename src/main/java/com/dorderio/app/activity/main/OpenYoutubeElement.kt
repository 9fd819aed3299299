package com.dorderio.app.activity.main

import android.content.Context
import com.dorderio.app.model.ElementAction
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.cleanUrl
import com.dorderio.core.util.openUrl

/**
 * The same id follows either prefix, so it must work after vnd.youtube: and as the watch page's v
 * parameter.
 */
internal suspend fun openYoutubeElement(item: ElementAction, activity: DesignEditorActivity) {
    val videoId = cleanUrl("www.youtu.be/" + item.target.url)
    // Open in the YouTube app when it is installed, otherwise in the browser
    val context: Context = activity
    openUrl(context,
        (if (App.YOUTUBE.isInstalled(activity)) "vnd.youtube:"
        else "https://www.youtube.com/watch?v=") + videoId
    )
}
