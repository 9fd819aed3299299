/*
 * A dialog callback that, when invoked, deletes its project by calling delete with the activity it
 * received at construction.
 */
package com.dorderio.app.model

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity

class DeleteProjectWithFileConfirm(private val project: Project, private val activity: ToolbarActivity) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onDeleteProjectConfirmed(it)
    }

    fun onDeleteProjectConfirmed(it: DialogInterface) = project.delete(activity)
}
