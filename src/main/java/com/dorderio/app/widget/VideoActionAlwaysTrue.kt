/*
 * Gives a condition that accepts every project and context without reading either.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

private object VideoActionAlwaysTrue : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = true
}
