/*
 * A dialog callback that, when invoked, asks the project it holds to delete its local copy,
 * handing over the stored activity.
 */
package com.dorderio.app.model

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity

class DeleteImportedProjectLocalCopy(private val project: Project, private val activity: ToolbarActivity) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onDeleteLocalCopyConfirmed(it)
    }

    fun onDeleteLocalCopyConfirmed(it: DialogInterface) = project.deleteLocalCopy(activity)
}
