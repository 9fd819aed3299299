/*
 * Dialog callback that uploads the video project from the editor with confirmed set, once the user
 * accepts the prompt.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject

internal class SaveVideoAfterConfirm(
    private val project: VideoProject,
    private val activity: DesignEditorActivity
) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        project.upload(activity, true, confirmed = true, fromEditor = true)
    }
}
