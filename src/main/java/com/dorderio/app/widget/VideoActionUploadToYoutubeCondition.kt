/*
 * Accepts the context unless it is a publish context with a target or YouTube flag.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

private object VideoActionUploadToYoutubeCondition : Function2<VideoProject, Context, Boolean> {
    /**
     * If the target is set, the YouTube flag is not read and the result is false.
     */
    override fun invoke(project: VideoProject, context: Context) =
        (context as? VideoAction.PublishContext)?.run { contextToAddResult != null || publishToYouTube } != true
}
