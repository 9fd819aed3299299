/*
 * Gives a condition that rejects every project and context, always returning false.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionTuneCondition : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = false
}
