/*
 * Passes unless a publish context has a result target or YouTube publishing set.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

private object VideoActionCondition2 : Function2<VideoProject, Context, Boolean> {
    /**
     * A context that is not a PublishContext makes the chain null, and null != true gives true.
     */
    override fun invoke(project: VideoProject, context: Context) =
        (context as? VideoAction.PublishContext)?.run { contextToAddResult != null || publishToYouTube } != true
}
