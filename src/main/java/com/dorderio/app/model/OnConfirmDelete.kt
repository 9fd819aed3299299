/*
 * Dialog callback that, when invoked, deletes the held video project using the activity.
 */
package com.dorderio.app.model

import android.app.Activity
import android.content.DialogInterface

internal class OnConfirmDelete(
    private val project: VideoProject,
    private val activity: Activity
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        project.delete(activity)
    }
}
