/*
 * Dialog callback that opens the chosen project, first asking the user to pick a brand-kit context
 * when brand kits are usable, a context already exists, the company flow is on and "assets_manage"
 * is granted. Otherwise it opens the project with the current context and openedFrom. The project
 * list is refreshed afterwards.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.chooseBrandKitContext
import com.dorderio.app.utilities.hasPermission

class AskUserToEditOrAddBrandKitListener(
    private val projects: Projects,
    private val project: VideoProject,
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        if (projects.canUseBrandKit && projects.brandKitContext != null && isCompanyFlow && hasPermission("assets_manage")) {
            // The picked context replaces projects.brandKitContext before opening, so later opens
            // reuse it; a null activity skips opening and refreshing.
            projects.activity?.chooseBrandKitContext(projects.brandKitContext!!) {
                projects.brandKitContext = it
                projects.openProjectForBrandKit(project, true, it, false)
                projects.refreshList()
            }
        } else {
            projects.openProjectWithOptions(project, true, projects.brandKitContext, projects.openedFrom)
            projects.refreshList()
        }
    }
}
