/*
 * Rejects only a publish context that already has a target or YouTube flag set.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

private object VideoActionCondition3 : Function2<VideoProject, Context, Boolean> {
    /**
     * Any other context type casts to null, which differs from true, so it passes.
     */
    override fun invoke(project: VideoProject, context: Context) =
        (context as? VideoAction.PublishContext)?.run { contextToAddResult != null || publishToYouTube } != true
}
