/*
 * Dialog callback that, once confirmed, opens the video share screen for the project with
 * argProjectId and argYouTube set to true.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject
import com.dorderio.app.openVideoShare

internal class OpenYouTubeAfterConfirm(
    private val activity: DesignEditorActivity,
    private val project: VideoProject
) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        openVideoShare(
            activity,
            "argProjectId" to project.projectId,
            "argYouTube" to true
        )
    }
}
