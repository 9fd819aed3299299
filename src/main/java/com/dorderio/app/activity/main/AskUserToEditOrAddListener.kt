/*
 * Dialog callback that opens the project in the editor and passes the caller's modify lambda
 * through, so the caller can adjust the Intent.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.content.Intent

import com.dorderio.app.model.VideoProject

class AskUserToEditOrAddListener(
    private val projects: Projects,
    private val project: VideoProject,
    private val modify: (Intent) -> Unit
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        projects.openEditor(project, modify)
    }
}
