/*
 * A dialog callback that, when invoked, discards the project it was built with and passes along
 * the activity given at construction.
 */
package com.dorderio.app.model

import android.content.DialogInterface
import com.dorderio.core.activity.ToolbarActivity

class DeleteImportedProjectDiscard(private val project: Project, private val activity: ToolbarActivity) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        onDiscardProjectConfirmed(it)
    }

    fun onDiscardProjectConfirmed(it: DialogInterface) = project.discard(activity)
}
