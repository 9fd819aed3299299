/*
 * Passes when no result target is set on the context.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

private object VideoActionUploadToMyAssetsCondition : Function2<VideoProject, Context, Boolean> {
    /**
     * A context that is not a PublishContext casts to null, so the check passes.
     */
    override fun invoke(project: VideoProject, context: Context) =
        (context as? VideoAction.PublishContext)?.contextToAddResult == null
}
